/*
 * Stand-in for Paper's io.papermc.paper.registry.data.dialog.ActionButton: a dialog button and its action.
 */
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;

import java.util.Objects;

import net.kyori.adventure.text.Component;

/**
 * Builds a dialog button whose label is required, whose tooltip and action stay null unless set,
 * and whose width defaults to 150.
 */
public record ActionButton(Component label, Component tooltip, int width, DialogAction action) {

    public static Builder builder(Component label) {
        return new Builder(label);
    }

    public static final class Builder {
        private final Component label;
        private Component tooltip;
        private int width = 150;
        private DialogAction action;

        private Builder(Component label) {
            this.label = Objects.requireNonNull(label, "label");
        }

        public Builder tooltip(Component tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder action(DialogAction action) {
            this.action = action;
            return this;
        }

        public ActionButton build() {
            return new ActionButton(label, tooltip, width, action);
        }
    }
}
