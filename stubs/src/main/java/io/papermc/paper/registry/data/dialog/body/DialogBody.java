/*
 * Stand-in for Paper's io.papermc.paper.registry.data.dialog.body.DialogBody: text and item lines of a dialog.
 */
package io.papermc.paper.registry.data.dialog.body;

import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemStack;

public interface DialogBody {

    static PlainMessageDialogBody plainMessage(Component contents) {
        return plainMessage(contents, 200);
    }

    static PlainMessageDialogBody plainMessage(Component contents, int width) {
        return new PlainMessageDialogBody(Objects.requireNonNull(contents, "contents"), width);
    }

    static ItemDialogBody item(ItemStack item) {
        return new ItemDialogBody(Objects.requireNonNull(item, "item"));
    }

    record PlainMessageDialogBody(Component contents, int width) implements DialogBody {
    }

    /**
     * Keeps only the item, without the description, tooltip and size settings of Paper's item
     * body.
     */
    record ItemDialogBody(ItemStack item) implements DialogBody {
    }
}
