/*
 * Stand-in for org.bukkit.profile.PlayerProfile: a player's id, name and textures (as on a head).
 */
package org.bukkit.profile;

import java.util.UUID;

public interface PlayerProfile {

    UUID getUniqueId();

    String getName();

    PlayerTextures getTextures();

    void setTextures(PlayerTextures textures);
}
