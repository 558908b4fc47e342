/*
 * Stand-in for Paper's io.papermc.paper.registry.data.dialog.DialogRegistryEntry: a dialog's base and type.
 */
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.type.DialogType;

public interface DialogRegistryEntry {

    DialogBase base();

    DialogType type();

    /** Builder filled through {@code Dialog.create}. */
    final class Builder implements DialogRegistryEntry {
        private DialogBase base;
        private DialogType type;

        @Override
        public DialogBase base() {
            return base;
        }

        @Override
        public DialogType type() {
            return type;
        }

        public Builder base(DialogBase base) {
            this.base = base;
            return this;
        }

        public Builder type(DialogType type) {
            this.type = type;
            return this;
        }
    }
}
