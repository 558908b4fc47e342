/*
 * Stand-in for Paper's io.papermc.paper.dialog.Dialog (1.21.6+): a dialog built from a base and a type.
 */
package io.papermc.paper.dialog;

import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.Objects;
import java.util.function.Consumer;

public final class Dialog {

    private final DialogBase base;
    private final DialogType type;

    private Dialog(DialogBase base, DialogType type) {
        this.base = Objects.requireNonNull(base, "base");
        this.type = Objects.requireNonNull(type, "type");
    }

    /** Builds a dialog: the consumer fills {@code factory.empty()} with a base and a type. */
    public static Dialog create(Consumer<RegistryBuilderFactory<Dialog, DialogRegistryEntry.Builder>> value) {
        DialogRegistryEntry.Builder builder = new DialogRegistryEntry.Builder();
        value.accept(new RegistryBuilderFactory<>(builder));
        return new Dialog(builder.base(), builder.type());
    }

    public DialogBase base() {
        return base;
    }

    public DialogType type() {
        return type;
    }
}
