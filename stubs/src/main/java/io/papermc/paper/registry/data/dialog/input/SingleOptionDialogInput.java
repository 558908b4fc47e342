/*
 * Stand-in for Paper's io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput: a choice of options.
 */
package io.papermc.paper.registry.data.dialog.input;

import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

/**
 * Lacks the labelVisible flag that Paper's single-option input has.
 */
public record SingleOptionDialogInput(String key, Component label, int width, List<OptionEntry> entries)
    implements DialogInput {

    /** One option: the id sent back, the text shown (null shows the id), whether it starts selected. */
    public record OptionEntry(String id, Component display, boolean initial) {
        public static OptionEntry create(String id, Component display, boolean initial) {
            return new OptionEntry(Objects.requireNonNull(id, "id"), display, initial);
        }
    }

    public static final class Builder {
        private final String key;
        private final Component label;
        private final List<OptionEntry> entries;
        private int width = 200;

        Builder(String key, Component label, List<OptionEntry> entries) {
            this.key = Objects.requireNonNull(key, "key");
            this.label = Objects.requireNonNull(label, "label");
            this.entries = List.copyOf(entries);
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public SingleOptionDialogInput build() {
            return new SingleOptionDialogInput(key, label, width, entries);
        }
    }
}
