/*
 * Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion: a provider of
 * %identifier_...% placeholders.
 */
package me.clip.placeholderapi.expansion;

import com.drateno.stubs.plugins.PlaceholderAPIPlugin;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether it stays registered across PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    /** The value of %identifier_params%, or null to leave the placeholder as written. */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /** Registers it with the PlaceholderAPI plug-in, replacing one of the same identifier; false without it. */
    public boolean register() {
        PlaceholderAPIPlugin papi = PlaceholderAPIPlugin.get();
        return papi != null && papi.register(this);
    }
}
