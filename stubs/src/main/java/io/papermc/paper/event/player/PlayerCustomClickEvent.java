/*
 * Stand-in for Paper's io.papermc.paper.event.player.PlayerCustomClickEvent: a player clicked a custom-click
 * action (a dialog button), with the dialog's input values.
 */
package io.papermc.paper.event.player;

import io.papermc.paper.connection.PlayerCommonConnection;
import io.papermc.paper.dialog.DialogResponseView;

import net.kyori.adventure.key.Key;

import org.bukkit.event.Event;

public final class PlayerCustomClickEvent extends Event {

    private final Key identifier;
    private final DialogResponseView dialogResponseView;
    private final PlayerCommonConnection commonConnection;

    public PlayerCustomClickEvent(Key identifier, DialogResponseView dialogResponseView,
                                  PlayerCommonConnection commonConnection) {
        this.identifier = identifier;
        this.dialogResponseView = dialogResponseView;
        this.commonConnection = commonConnection;
    }

    public Key getIdentifier() {
        return identifier;
    }

    /** The input values sent with the click, or null when it did not come from a dialog. */
    public DialogResponseView getDialogResponseView() {
        return dialogResponseView;
    }

    public PlayerCommonConnection getCommonConnection() {
        return commonConnection;
    }
}
