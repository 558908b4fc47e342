/*
 * Stand-in for CraftBukkit's skull meta: a head's owner profile with its skin. Public, with public members: the
 * plug-in reaches setOwningPlayer and setOwnerProfile by reflection.
 */
package com.drateno.stubs;

import java.util.Objects;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

/**
 * Keeps a head's owner as a profile that is rebuilt or copied on every set, get and clone. A null
 * or empty owner clears the profile, and the profile is compared, hashed and counted toward
 * emptiness along with the base meta.
 */
public final class StandInSkullMeta extends StandInItemMeta implements SkullMeta {

    private StandInProfile profile;

    public StandInSkullMeta() {
    }

    StandInSkullMeta(StandInItemMeta other) {
        super(other);
        if (other instanceof StandInSkullMeta skull && skull.profile != null) {
            profile = skull.profile.copy();
        }
    }

    @Override
    public boolean setOwner(String owner) {
        profile = owner == null || owner.isEmpty() ? null
                : new StandInProfile(StandInServer.offlineUuid(owner), owner);
        return true;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        profile = owner == null ? null : new StandInProfile(owner.getUniqueId(), owner.getName());
        return true;
    }

    @Override
    public PlayerProfile getOwnerProfile() {
        return profile == null ? null : profile.copy();
    }

    @Override
    public void setOwnerProfile(PlayerProfile ownerProfile) {
        profile = ownerProfile == null ? null : StandInProfile.copyOf(ownerProfile);
    }

    @Override
    boolean isEmpty() {
        return super.isEmpty() && profile == null;
    }

    @Override
    public StandInSkullMeta clone() {
        return new StandInSkullMeta(this);
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(profile, ((StandInSkullMeta) other).profile);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(profile);
    }
}
