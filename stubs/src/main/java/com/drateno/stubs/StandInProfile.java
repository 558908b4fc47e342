/*
 * Stand-in for CraftBukkit's player profile and its textures: id, name and skin URL.
 */
package com.drateno.stubs;

import java.net.URL;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public final class StandInProfile implements PlayerProfile {

    private final UUID uniqueId;
    private final String name;
    private final Textures textures = new Textures();

    StandInProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("Either the UUID or the name must be set");
        }
        this.uniqueId = uniqueId;
        this.name = name;
    }

    static StandInProfile copyOf(PlayerProfile profile) {
        StandInProfile copy = new StandInProfile(profile.getUniqueId(), profile.getName());
        copy.setTextures(profile.getTextures());
        return copy;
    }

    StandInProfile copy() {
        return copyOf(this);
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The profile's own textures: changes show on the profile. */
    @Override
    public PlayerTextures getTextures() {
        return textures;
    }

    @Override
    public void setTextures(PlayerTextures newTextures) {
        // Copies only the skin URL, where CraftBukkit also copies the skin model and cape.
        textures.skin = newTextures == null ? null : newTextures.getSkin();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInProfile that && Objects.equals(uniqueId, that.uniqueId)
                && Objects.equals(name, that.name) && Objects.equals(textures.skinText(), that.textures.skinText());
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, name, textures.skinText());
    }

    @Override
    public String toString() {
        return "PlayerProfile{" + uniqueId + ", " + name + ", skin=" + textures.skin + "}";
    }

    /** The skin of a profile. */
    public static final class Textures implements PlayerTextures {

        private URL skin;

        @Override
        public URL getSkin() {
            return skin;
        }

        @Override
        public void setSkin(URL skinUrl) {
            this.skin = skinUrl;
        }

        private String skinText() {
            return skin == null ? null : skin.toExternalForm();
        }
    }
}
