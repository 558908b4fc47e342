package com.drateno.util;

import com.drateno.DrateNoPlugin;
import com.drateno.libs.kyori.adventure.audience.Audience;
import com.drateno.libs.kyori.adventure.platform.bukkit.BukkitAudiences;
import com.drateno.libs.kyori.adventure.text.Component;
import com.drateno.libs.kyori.adventure.text.minimessage.MiniMessage;
import com.drateno.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * MiniMessage / PlaceholderAPI / legacy conversion.
 *
 * <p>Uses the shaded {@code com.drateno.libs.kyori} library.</p>
 */
public final class MessageUtil {

    /**
     * Set by init. Every method that reads the plugin or the audiences requires init first, and
     * audience() cannot be used after shutdown.
     */
    private static DrateNoPlugin plugin;
    private static BukkitAudiences audiences;
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
    /**
     * Legacy output uses section-sign codes, the form Bukkit's String titles, names and lore take.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private MessageUtil() { }

    public static void init(DrateNoPlugin drateNoPlugin) {
        plugin = drateNoPlugin;
        audiences = BukkitAudiences.create(drateNoPlugin);
    }

    /**
     * A second call does nothing.
     */
    public static void shutdown() {
        if (audiences != null) {
            audiences.close();
            audiences = null;
        }
    }

    /** Parses MiniMessage into a shaded Kyori {@link Component}. */
    public static Component parse(String input) {
        // Null and empty input give an empty component without invoking the parser.
        if (input == null || input.isEmpty()) {
            return Component.empty();
        }
        return MINI_MESSAGE.deserialize(input);
    }

    /** Converts MiniMessage to a Bukkit-legacy string; callers resolve placeholders first. */
    public static String parseToLegacy(String input) {
        if (input == null) {
            return "";
        }
        return toLegacy(input);
    }

    /** MiniMessage → Bukkit legacy ({@code §} codes). */
    public static String toLegacy(String miniMessageInput) {
        if (miniMessageInput == null) {
            return "";
        }
        return LEGACY.serialize(MINI_MESSAGE.deserialize(miniMessageInput));
    }

    /**
     * Sends a prefixed message using MiniMessage (+ PAPI when {@code sender} is a player).
     */
    public static void send(CommandSender sender, String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        // The prefix is joined before placeholder resolution and parsing. Placeholders in the
        // prefix are therefore resolved too, and a tag left open in the prefix also styles the
        // message.
        String prefix = plugin.getMainConfig().getPrefix();
        String full = prefix + message;
        if (sender instanceof Player) {
            Player player = (Player) sender;
            String resolved = plugin.getPlaceholderAPIHook().apply(player, full);
            audience(player).sendMessage(MINI_MESSAGE.deserialize(resolved));
        } else {
            // Non-player senders get legacy text with no placeholder resolution.
            sender.sendMessage(parseToLegacy(full));
        }
    }

    /**
     * Sends raw MiniMessage without adding the plugin prefix; its placeholders were already resolved.
     */
    public static void sendRaw(CommandSender sender, String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        if (sender instanceof Player) {
            Player player = (Player) sender;
            audience(player).sendMessage(MINI_MESSAGE.deserialize(message));
        } else {
            sender.sendMessage(parseToLegacy(message));
        }
    }

    public static Audience audience(Player player) {
        return audiences.player(player);
    }

    /** Creates a sized inventory with a parsed legacy title (its placeholders already resolved). */
    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        // A null title becomes an empty string before reaching Bukkit.
        return Bukkit.createInventory(holder, size, parseToLegacy(title));
    }

    /**
     * Any failure, including errors, falls back to the same type with the server's default title
     * and logs a warning.
     */
    public static Inventory createTypedInventory(InventoryHolder holder, InventoryType type, String title) {
        try {
            return Bukkit.createInventory(holder, type, parseToLegacy(title));
        } catch (Throwable ex) {
            plugin.getLogger().warning(
                    "Failed to create typed inventory with title, using default: " + ex.getMessage());
            return Bukkit.createInventory(holder, type);
        }
    }

    /** Applies a PAPI+MiniMessage display name to an item meta. */
    public static void applyItemName(ItemMeta meta, Player viewer, String name) {
        // A null or empty name leaves any existing display name unchanged.
        if (name == null || name.isEmpty()) {
            return;
        }
        String resolved = plugin.getPlaceholderAPIHook().apply(viewer, name);
        meta.setDisplayName(toLegacy(resolved));
    }

    /** Applies a pre-resolved MiniMessage display name (no PAPI). */
    public static void applyItemNameResolved(ItemMeta meta, String resolvedMiniMessage) {
        if (resolvedMiniMessage == null || resolvedMiniMessage.isEmpty()) {
            return;
        }
        meta.setDisplayName(toLegacy(resolvedMiniMessage));
    }

    /** Applies a PAPI+MiniMessage lore block to an item meta. */
    public static void applyItemLore(ItemMeta meta, Player viewer, List<String> lore) {
        if (lore == null || lore.isEmpty()) {
            return;
        }
        List<String> lines = new ArrayList<>();
        for (String line : lore) {
            // Placeholders are resolved per line before MiniMessage is parsed.
            lines.add(toLegacy(plugin.getPlaceholderAPIHook().apply(viewer, line)));
        }
        meta.setLore(lines);
    }

    /** Applies pre-resolved MiniMessage lore lines (no PAPI). */
    public static void applyItemLoreResolved(ItemMeta meta, List<String> resolvedLore) {
        if (resolvedLore == null || resolvedLore.isEmpty()) {
            return;
        }
        List<String> lines = new ArrayList<>();
        for (String line : resolvedLore) {
            lines.add(toLegacy(line));
        }
        meta.setLore(lines);
    }

    /** Converts MiniMessage to legacy and strips the color codes. */
    public static String stripColor(String input) {
        // MiniMessage tags become section codes first, so stripColor can remove them. Null input
        // gives "".
        return ChatColor.stripColor(parseToLegacy(input));
    }
}
