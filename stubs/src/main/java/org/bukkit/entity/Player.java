/*
 * Stand-in for org.bukkit.entity.Player: an online player (implemented by com.drateno.stubs.StandInPlayer).
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;

/**
 * Only a few of Bukkit's Player methods are declared.
 */
public interface Player extends HumanEntity, OfflinePlayer {

    boolean isOnline();

    Location getLocation();

    World getWorld();

    boolean performCommand(String command);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, String sound, float volume, float pitch);
}
