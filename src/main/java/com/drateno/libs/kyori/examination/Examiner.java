package com.drateno.libs.kyori.examination;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An examiner of {@link Examinable}s.
 *
 * <p>The type {@code R} is the result type of examination.</p>
 *
 * @see Examinable
 */
public interface Examiner<R> {
  /**
   * Examines the provided {@code examinable}.
   *
   * @param examinable the examinable object
   * @return the examination result
   */
  default @NotNull R examine(final @NotNull Examinable examinable) {
    // Only the name and the property stream are passed on, so the two-argument examine receives
    // the stream unconsumed. A stream can be traversed only once, so it must not be read before
    // being handed over.
    return examine(examinable.examinableName(), examinable.examinableProperties());
  }

  /**
   * Examines the provided {@code name} and {@code properties}.
   *
   * @param name the name of the object
   * @param properties the properties of the object
   * @return the examination result
   */
  @NotNull R examine(final @NotNull String name, final @NotNull Stream<? extends ExaminableProperty> properties);

  /**
   * Examines the provided {@code value}.
   *
   * @param value the value
   * @return the examination result
   */
  @NotNull R examine(final @Nullable Object value);

  /**
   * Examines the provided {@code value}.
   *
   * @param value the value
   * @return the examination result
   */
  @NotNull R examine(final boolean value);

  /**
   * Examines the provided {@code values}.
   *
   * @param values the values
   * @return the examination result
   */
  @NotNull R examine(final boolean @Nullable [] values);

  /**
   * Examines the provided {@code value}.
   *
   * @param value the value
   * @return the examination result
   */
  @NotNull R examine(final byte value);

  /**
   * Examines the provided {@code values}.
   *
   * @param values the values
   * @return the examination result
   */
  @NotNull R examine(final byte @Nullable [] values);

  /**
   * Examines the provided {@code value}.
   *
   * @param value the value
   * @return the examination result
   */
  @NotNull R examine(final char value);

  /**
   * Examines the provided {@code values}.
   *
   * @param values the values
   * @return the examination result
   */
  @NotNull R examine(final char @Nullable [] values);

  /**
   * Examines the provided {@code value}.
   *
   * @param value the value
   * @return the examination result
   */
  @NotNull R examine(final double value);

  /**
   * Examines the provided {@code values}.
   *
   * @param values the values
   * @return the examination result
   */
  @NotNull R examine(final double @Nullable [] values);

  /**
   * Examines the provided {@code value}.
   *
   * @param value the value
   * @return the examination result
   */
  @NotNull R examine(final float value);

  /**
   * Examines the provided {@code values}.
   *
   * @param values the values
   * @return the examination result
   */
  @NotNull R examine(final float @Nullable [] values);

  /**
   * Examines the provided {@code value}.
   *
   * @param value the value
   * @return the examination result
   */
  @NotNull R examine(final int value);

  /**
   * Examines the provided {@code values}.
   *
   * @param values the values
   * @return the examination result
   */
  @NotNull R examine(final int @Nullable [] values);

  /**
   * Examines the provided {@code value}.
   *
   * @param value the value
   * @return the examination result
   */
  @NotNull R examine(final long value);

  /**
   * Examines the provided {@code values}.
   *
   * @param values the values
   * @return the examination result
   */
  @NotNull R examine(final long @Nullable [] values);

  /**
   * Examines the provided {@code value}.
   *
   * @param value the value
   * @return the examination result
   */
  @NotNull R examine(final short value);

  /**
   * Examines the provided {@code values}.
   *
   * @param values the values
   * @return the examination result
   */
  @NotNull R examine(final short @Nullable [] values);

  /**
   * Examines the provided {@code value}.
   *
   * @param value the value
   * @return the examination result
   */
  @NotNull R examine(final @Nullable String value);
}
