/*
 * Stand-in for Paper's io.papermc.paper.registry.data.dialog.input.TextDialogInput: a text field.
 */
package io.papermc.paper.registry.data.dialog.input;

import java.util.Objects;

import net.kyori.adventure.text.Component;

/**
 * Lacks the labelVisible flag that Paper's text input has.
 */
public record TextDialogInput(String key, Component label, int width, String initial, int maxLength,
                              MultilineOptions multiline) implements DialogInput {

    /** Set on a text field that takes several lines. */
    public record MultilineOptions(Integer maxLines, Integer height) {
        public static MultilineOptions create(Integer maxLines, Integer height) {
            return new MultilineOptions(maxLines, height);
        }
    }

    public static final class Builder {
        private final String key;
        private final Component label;
        private int width = 200;
        private String initial = "";
        private int maxLength = 32;
        private MultilineOptions multiline;

        Builder(String key, Component label) {
            this.key = Objects.requireNonNull(key, "key");
            this.label = Objects.requireNonNull(label, "label");
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder initial(String initial) {
            this.initial = Objects.requireNonNull(initial, "initial");
            return this;
        }

        public Builder maxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder multiline(MultilineOptions multiline) {
            this.multiline = multiline;
            return this;
        }

        public TextDialogInput build() {
            return new TextDialogInput(key, label, width, initial, maxLength, multiline);
        }
    }
}
