/*
 * Stand-in for org.bukkit.event.player.PlayerJoinEvent.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

    /**
     * Bukkit's constructor also takes a join message.
     */
    public PlayerJoinEvent(Player who) {
        super(who);
    }
}
