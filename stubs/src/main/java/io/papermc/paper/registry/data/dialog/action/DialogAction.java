/*
 * Stand-in for Paper's io.papermc.paper.registry.data.dialog.action.DialogAction: what a button click sends.
 */
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.nbt.api.BinaryTagHolder;

public interface DialogAction {

    /** A click that sends the server a custom click event with this id and the dialog's input values. */
    static CustomClickAction customClick(Key id, BinaryTagHolder additions) {
        return new CustomClickAction(id, additions);
    }

    record CustomClickAction(Key id, BinaryTagHolder additions) implements DialogAction {
    }
}
