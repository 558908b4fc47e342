/*
 * Stand-in for Paper's io.papermc.paper.connection.PlayerGameConnection: the connection of a player in game.
 */
package io.papermc.paper.connection;

import org.bukkit.entity.Player;

public interface PlayerGameConnection extends PlayerCommonConnection {

    Player getPlayer();
}
