/*
 * Exposes per-player menu values to PlaceholderAPI under the "drateno" identifier. Each request is
 * rewritten into an %endmenus_...% token and handed to the resolver of the player's current menu
 * session, so values exist only while that player has a session.
 */
package com.drateno.hook;

import com.drateno.DrateNoPlugin;
import com.drateno.menu.MenuSession;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public final class DrateNoExpansion extends PlaceholderExpansion {
  private final DrateNoPlugin plugin;

  public DrateNoExpansion(DrateNoPlugin plugin) {
    this.plugin = plugin;
  }

  @Override
  public String getIdentifier() {
    return "drateno";
  }

  @Override
  public String getAuthor() {
    return "DrateNo";
  }

  @Override
  public String getVersion() {
    return plugin.getDescription().getVersion();
  }

  @Override
  public boolean persist() {
    // Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions.
    return true;
  }

  @Override
  public String onPlaceholderRequest(Player player, String params) {
    if (player == null || params == null) return "";
    MenuSession session = plugin.getMenuManager().getSession(player);
    if (session == null) return "";
    String token = "%endmenus_" + params + "%";
    String resolved = session.getResolver().resolve(token);
    // A result identical to the input token counts as unresolved and is blanked rather than echoed
    // back.
    if (resolved.equals(token)) return "";
    return resolved;
  }
}
