/*
 * Detects PlaceholderAPI when hook() runs, registers the menu expansion if it is present, and
 * offers placeholder substitution that passes the input through unchanged when the plugin is
 * absent or hook() has not run yet.
 */
package com.drateno.hook;

import com.drateno.DrateNoPlugin;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class PlaceholderAPIHook {
  private final DrateNoPlugin plugin;
  private boolean enabled;

  public PlaceholderAPIHook(DrateNoPlugin plugin) {
    this.plugin = plugin;
  }

  public void hook() {
    // The lookup is by plugin name, so a later call re-detects presence.
    enabled = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    if (enabled) {
      new DrateNoExpansion(plugin).register();
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String apply(Player player, String input) {
    if (!enabled || input == null || player == null) return input;
    return PlaceholderAPI.setPlaceholders(player, input);
  }
}
