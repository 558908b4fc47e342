/*
 * Stand-in for Paper's io.papermc.paper.connection.PlayerCommonConnection: a player's connection.
 */
package io.papermc.paper.connection;

public interface PlayerCommonConnection {
}
