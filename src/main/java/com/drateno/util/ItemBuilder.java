/*
 * Creates display ItemStacks either from a Material or from a plugin custom-item reference looked
 * up in the plugin's CustomItemRegistry. It then writes name, lore, glow, custom model data, skull
 * owner or texture and item flags into the item meta. Name and lore are either already resolved,
 * or are run through the PlaceholderAPI hook for a viewer via MessageUtil. Features that only some
 * server versions have are reached by reflection and skipped when missing. It also parses
 * materials and counts or removes inventory stacks that match a custom-item reference.
 */
package com.drateno.util;

import com.drateno.DrateNoPlugin;
import com.drateno.hook.customitem.CustomItemReference;
import com.drateno.hook.customitem.CustomItemRegistry;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Builds inventory items from raw materials or plugin custom-item references.
 */
public final class ItemBuilder {

    private ItemBuilder() { }

    public static ItemStack build(DrateNoPlugin plugin, Player viewer, Material material, int amount, String name,
                                  List<String> lore, boolean glow, Map<String, Object> extra) {
        // Passing false sends the name and lore through the placeholder hook for the given viewer.
        return build(plugin, viewer, material, amount, name, lore, glow, extra, false);
    }

    /**
     * Builds an item where {@code %placeholders%} are <em>already</em> substituted into
     * {@code resolvedName} / {@code resolvedLore}. No PAPI is applied.
     */
    public static ItemStack buildResolved(Material material, int amount, String resolvedName,
                                          List<String> resolvedLore, boolean glow, Map<String, Object> extra) {
        // With a null plugin, resolveBaseStack cannot reach the custom-item registry, so only the
        // material (or STONE) is used.
        return buildResolved(null, material, amount, resolvedName, resolvedLore, glow, extra);
    }

    public static ItemStack buildResolved(DrateNoPlugin plugin, Material material, int amount, String resolvedName,
                                          List<String> resolvedLore, boolean glow, Map<String, Object> extra) {
        ItemStack item = resolveBaseStack(plugin, material, extra);
        // Clamps the amount to a single stack: 0 becomes 1 and 100 becomes 64. This replaces the
        // count of 1 set by resolveBaseStack.
        item.setAmount(Math.max(1, Math.min(64, amount)));
        ItemStack built = applyDisplayMeta(item, resolvedName, resolvedLore, glow, extra);
        return built != null ? built : item;
    }

    public static ItemStack build(DrateNoPlugin plugin, Player viewer, Material material, int amount, String name,
                                  List<String> lore, boolean glow, Map<String, Object> extra, boolean placeholdersResolved) {
        // When the caller has already substituted placeholders, the viewer is ignored, so the text
        // is not resolved a second time.
        if (placeholdersResolved) {
            return buildResolved(plugin, material, amount, name, lore, glow, extra);
        }
        ItemStack item = resolveBaseStack(plugin, material, extra);
        item.setAmount(Math.max(1, Math.min(64, amount)));
        // Unlike buildResolved, this path lets MessageUtil run the name and each lore line through
        // the PlaceholderAPI hook for the viewer before converting them to legacy text.
        ItemStack built = applyDisplayMetaWithPlaceholders(viewer, item, name, lore, glow, extra);
        return built != null ? built : item;
    }

    /**
     * Builds a stack from a single plugin {@code custom-item} reference with pre-resolved display fields.
     */
    public static ItemStack buildFromReference(DrateNoPlugin plugin, String reference, int amount,
                                               String resolvedName, List<String> resolvedLore, boolean glow,
                                               Map<String, Object> extra) {
        // Unlike resolveBaseStack, this path has no material fallback, so callers must handle a
        // null result.
        if (plugin == null || reference == null) {
            return null;
        }
        ItemStack item = plugin.getCustomItemRegistry().createItem(reference);
        if (item == null) {
            return null;
        }
        item.setAmount(Math.max(1, Math.min(64, amount)));
        ItemStack built = applyDisplayMeta(item, resolvedName, resolvedLore, glow, extra);
        return built != null ? built : item;
    }

    private static ItemStack resolveBaseStack(DrateNoPlugin plugin, Material material, Map<String, Object> extra) {
        String customRef = extractCustomItemReference(extra);
        // A custom-item reference takes priority over the material. If the registry cannot create
        // it, the code falls through to the material.
        if (customRef != null && plugin != null) {
            ItemStack custom = plugin.getCustomItemRegistry().createItem(customRef);
            if (custom != null) {
                return custom;
            }
        }
        if (material == null) {
            material = Material.STONE;
        }
        return new ItemStack(material, 1);
    }

    public static String extractCustomItemReference(Map<String, Object> extra) {
        // A key that is present with a null value also yields null. Any other value is turned into
        // text with String.valueOf.
        if (extra == null || !extra.containsKey("custom-item")) {
            return null;
        }
        Object raw = extra.get("custom-item");
        return raw != null ? String.valueOf(raw) : null;
    }

    private static ItemStack applyDisplayMeta(ItemStack item, String resolvedName, List<String> resolvedLore,
                                              boolean glow, Map<String, Object> extra) {
        ItemMeta meta = item.getItemMeta();
        // Items without meta, such as air, are returned unchanged, with no name, lore or extras
        // applied.
        if (meta == null) {
            return item;
        }
        MessageUtil.applyItemNameResolved(meta, resolvedName);
        MessageUtil.applyItemLoreResolved(meta, resolvedLore);
        if (glow) {
            Enchantment glowEnchant = resolveGlowEnchant();
            if (glowEnchant != null) {
                // Passing true ignores the normal level limit. Hiding enchants then leaves only
                // the glint visible.
                meta.addEnchant(glowEnchant, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
        }
        if (extra != null) {
            applyCustomModelData(meta, extra);
            applySkull(meta, extra);
            applyFlags(meta, extra);
        }
        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack applyDisplayMetaWithPlaceholders(Player viewer, ItemStack item, String name,
                                                              List<String> lore, boolean glow, Map<String, Object> extra) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        MessageUtil.applyItemName(meta, viewer, name);
        MessageUtil.applyItemLore(meta, viewer, lore);
        if (glow) {
            Enchantment glowEnchant = resolveGlowEnchant();
            if (glowEnchant != null) {
                meta.addEnchant(glowEnchant, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
        }
        if (extra != null) {
            applyCustomModelData(meta, extra);
            applySkull(meta, extra);
            applyFlags(meta, extra);
        }
        item.setItemMeta(meta);
        return item;
    }

    private static void applyCustomModelData(ItemMeta meta, Map<String, Object> extra) {
        if (!extra.containsKey("custom-model-data")) {
            return;
        }
        Object value = extra.get("custom-model-data");
        // Only numbers count, and fractions are cut off: 1001.0 becomes 1001. Strings such as
        // "1001" are ignored.
        if (!(value instanceof Number)) {
            return;
        }
        try {
            // The method is looked up on the meta's runtime class with a boxed Integer parameter.
            // If it is missing, the item simply gets no model data.
            meta.getClass()
                    .getMethod("setCustomModelData", Integer.class)
                    .invoke(meta, ((Number) value).intValue());
        } catch (ReflectiveOperationException ignored) {
            // Server without CustomModelData support
        }
    }

    public static void applySkull(ItemMeta meta, Map<String, Object> extra) {
        // Non-head items ignore both skull keys.
        if (!(meta instanceof SkullMeta)) {
            return;
        }
        SkullMeta skull = (SkullMeta) meta;
        if (extra.containsKey("skull-owner")) {
            String owner = String.valueOf(extra.get("skull-owner"));
            // The deprecated name-based setOwner is used only when neither reflective route
            // succeeds.
            if (!applySkullOwnerModern(skull, owner)) {
                skull.setOwner(owner);
            }
        }
        if (extra.containsKey("skull-texture")) {
            // The texture is applied after the owner, so it is written last onto the same meta.
            SkullUtil.applyTexture(skull, String.valueOf(extra.get("skull-texture")));
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean applySkullOwnerModern(SkullMeta skull, String owner) {
        try {
            // First route: look up the player by name through Bukkit.getOfflinePlayer and set it
            // as the owning player.
            Method setOwningPlayer = skull.getClass().getMethod("setOwningPlayer", OfflinePlayer.class);
            setOwningPlayer.invoke(skull, Bukkit.getOfflinePlayer(owner));
            return true;
        } catch (ReflectiveOperationException ignored) {
            // Fall through to profile API
        }
        try {
            // Second route: build a player profile with a random UUID and the given name. The
            // setter is then looked up using the profile's first implemented interface as its
            // parameter type.
            Object profile = Bukkit.class.getMethod("createPlayerProfile", UUID.class, String.class)
                    .invoke(null, UUID.randomUUID(), owner);
            skull.getClass().getMethod("setOwnerProfile", profile.getClass().getInterfaces()[0])
                    .invoke(skull, profile);
            return true;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    private static void applyFlags(ItemMeta meta, Map<String, Object> extra) {
        if (!extra.containsKey("item-flags")) {
            return;
        }
        Object flags = extra.get("item-flags");
        if (!(flags instanceof List)) {
            return;
        }
        for (Object flag : (List<?>) flags) {
            try {
                // Flag names are upper-cased with Locale.ROOT, so "hide_attributes" matches
                // HIDE_ATTRIBUTES. Unknown names are skipped one by one, and the other flags are
                // still added.
                ItemFlag itemFlag = ItemFlag.valueOf(String.valueOf(flag).toUpperCase(java.util.Locale.ROOT));
                meta.addItemFlags(itemFlag);
            } catch (IllegalArgumentException ignored) { }
        }
    }

    @SuppressWarnings("deprecation")
    private static Enchantment resolveGlowEnchant() {
        // Tries the newer enchantment name first, then the older one. If neither exists, the
        // result is null and glow is silently skipped.
        Enchantment enchant = Enchantment.getByName("UNBREAKING");
        if (enchant != null) {
            return enchant;
        }
        return Enchantment.getByName("DURABILITY");
    }

    public static Material parseMaterial(String input) {
        // Plugin custom-item references are not materials, so they resolve to STONE, the same as
        // null or empty input.
        if (input == null || input.isEmpty() || CustomItemReference.isPluginReference(input)) {
            return Material.STONE;
        }
        // Tries the upper-cased name first, so "diamond_sword" matches, then the raw input.
        // Anything still unmatched falls back to STONE.
        Material material = Material.matchMaterial(input.toUpperCase(java.util.Locale.ROOT));
        if (material != null) {
            return material;
        }
        material = Material.matchMaterial(input);
        return material != null ? material : Material.STONE;
    }

    public static boolean isCustomItemMaterial(String input) {
        return CustomItemReference.isPluginReference(input);
    }

    public static int countMatchingItems(Player player, CustomItemRegistry registry, CustomItemReference reference, int amount) {
        if (player == null || registry == null || reference == null) {
            return 0;
        }
        int found = 0;
        // Adds up every matching stack in the contents, with no early stop, so the total can
        // exceed the requested amount.
        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack == null) {
                continue;
            }
            if (registry.matches(stack, reference)) {
                found += stack.getAmount();
            }
        }
        return found;
    }

    public static void removeMatchingItems(Player player, CustomItemRegistry registry, CustomItemReference reference, int amount) {
        if (player == null || registry == null || reference == null || amount <= 0) {
            return;
        }
        int remaining = amount;
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack stack = contents[i];
            if (stack == null || !registry.matches(stack, reference)) {
                continue;
            }
            // Takes from stacks in slot order. For amount 10 with matching stacks of 4 and 8, the
            // first is emptied and the second drops to 2. If fewer than 10 match, every matching
            // stack is emptied with no error.
            int take = Math.min(remaining, stack.getAmount());
            stack.setAmount(stack.getAmount() - take);
            if (stack.getAmount() <= 0) {
                contents[i] = null;
            }
            remaining -= take;
            if (remaining <= 0) {
                break;
            }
        }
        // The changed array, with emptied slots set to null, is written back to the inventory in
        // one call.
        player.getInventory().setContents(contents);
    }
}
