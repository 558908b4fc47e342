/*
 * Stand-in for Paper's io.papermc.paper.registry.data.dialog.input.BooleanDialogInput: a checkbox.
 */
package io.papermc.paper.registry.data.dialog.input;

import java.util.Objects;

import net.kyori.adventure.text.Component;

/**
 * Has no onTrue or onFalse texts, which Paper's boolean input carries.
 */
public record BooleanDialogInput(String key, Component label, boolean initial) implements DialogInput {

    public static final class Builder {
        private final String key;
        private final Component label;
        private boolean initial;

        Builder(String key, Component label) {
            this.key = Objects.requireNonNull(key, "key");
            this.label = Objects.requireNonNull(label, "label");
        }

        public Builder initial(boolean initial) {
            this.initial = initial;
            return this;
        }

        public BooleanDialogInput build() {
            return new BooleanDialogInput(key, label, initial);
        }
    }
}
