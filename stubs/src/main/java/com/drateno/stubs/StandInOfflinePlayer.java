/*
 * Stand-in for CraftBukkit's offline player: a player known by id and name who is not online.
 */
package com.drateno.stubs;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

final class StandInOfflinePlayer implements OfflinePlayer {

    private final UUID uniqueId;
    private final String name;

    StandInOfflinePlayer(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }
}
