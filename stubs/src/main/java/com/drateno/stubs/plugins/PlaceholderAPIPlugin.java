/*
 * Stand-in for the PlaceholderAPI plug-in: holds the registered placeholder expansions.
 */
package com.drateno.stubs.plugins;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderAPIPlugin extends JavaPlugin {

    private final Map<String, PlaceholderExpansion> expansions = new LinkedHashMap<>();

    /** The enabled PlaceholderAPI plug-in of the running server, or null. */
    public static PlaceholderAPIPlugin get() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin papi
            && papi.isEnabled() ? papi : null;
    }

    public boolean register(PlaceholderExpansion expansion) {
        String identifier = expansion.getIdentifier().toLowerCase(Locale.ROOT);
        expansions.put(identifier, expansion);
        getLogger().info("Registered expansion: " + identifier + " [" + expansion.getVersion() + "]");
        return true;
    }

    /** The expansion of that identifier, matched case-insensitively, or null. */
    public PlaceholderExpansion getExpansion(String identifier) {
        return expansions.get(identifier.toLowerCase(Locale.ROOT));
    }
}
