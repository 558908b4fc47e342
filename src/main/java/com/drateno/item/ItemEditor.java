/*
 * Turns an ItemEditDefinition into a real ItemStack. build first picks a base: a cloned copy-from
 * input, else the first non-AIR merge input, else a fresh stack made from the material string.
 * applyEdits then rewrites the meta in a fixed order: material, amount, clears, name, lore,
 * appended lore, glow, enchants, extra properties and PDC writes. It stores the meta on the item
 * once, at the end. Placeholders go through the optional PlaceholderResolver, and every step also
 * runs without one. The read helpers return empty strings or null instead of failing on items
 * without meta.
 */
package com.drateno.item;

import com.drateno.DrateNoPlugin;
import com.drateno.hook.customitem.CustomItemReference;
import com.drateno.session.PlaceholderResolver;
import com.drateno.util.ItemBuilder;
import com.drateno.util.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class ItemEditor {

    private ItemEditor() {
    }

    /**
     * The edited stack is always a clone or a new stack, so the ItemStacks in the inputs map are
     * not modified.
     */
    public static ItemStack build(DrateNoPlugin plugin, ItemEditDefinition edit, Map<String, ItemStack> inputs, PlaceholderResolver resolver) {
        ItemStack base = resolveBase(edit, inputs);
        if (base == null) {
            base = resolveMaterialBase(plugin, edit, resolver);
        } else {
            base = base.clone();
        }
        applyEdits(plugin, base, edit, resolver);
        return base;
    }

    /**
     * A null material defaults to STONE, and placeholders are resolved before matching. A custom
     * item from the registry is tried first. The vanilla match on the resolved string then
     * overrides edit.resolveMaterial, which only sees the unresolved text. Example: a raw
     * placeholder that resolves to IRON_INGOT makes resolveMaterial return STONE, and
     * matchMaterial("IRON_INGOT") then replaces it. The amount starts at 1, and applyEdits sets
     * the real amount.
     */
    private static ItemStack resolveMaterialBase(DrateNoPlugin plugin, ItemEditDefinition edit, PlaceholderResolver resolver) {
        String matStr = edit.getMaterial() != null ? edit.getMaterial() : "STONE";
        if (resolver != null) {
            matStr = resolver.resolve(matStr);
        }
        CustomItemReference customRef = CustomItemReference.parse(matStr);
        if (customRef != null && plugin != null) {
            ItemStack custom = plugin.getCustomItemRegistry().createItem(customRef);
            if (custom != null) {
                return custom;
            }
        }
        Material m = edit.resolveMaterial(Material.STONE);
        Material resolved = Material.matchMaterial(matStr);
        if (resolved != null) {
            m = resolved;
        }
        return new ItemStack(m, 1);
    }

    private static ItemStack resolveBase(ItemEditDefinition edit, Map<String, ItemStack> inputs) {
        ItemStack base = null;
        // Copy-from takes priority and is not checked for AIR. If its input is missing, the merge
        // list is tried next. Without an inputs map the result is null.
        if (edit.hasCopyFrom() && inputs != null) {
            ItemStack copy = inputs.get(edit.getCopyFromInput());
            if (copy != null) {
                base = copy.clone();
            }
        }
        if (base == null && inputs != null) {
            // First non-empty merge input becomes the base
            for (String inputId : edit.getMergeFromInputs()) {
                ItemStack merge = inputs.get(inputId);
                if (merge != null && merge.getType() != Material.AIR) {
                    base = merge.clone();
                    break;
                }
            }
        }
        return base;
    }

    /**
     * Returns silently on a null item or edit, or when the item has no meta, as AIR stacks do.
     */
    public static void applyEdits(DrateNoPlugin plugin, ItemStack item, ItemEditDefinition edit, PlaceholderResolver resolver) {
        if (item == null || edit == null) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }

        // Captured before the material step, which may replace the meta entirely, so keepName and
        // keepLore can restore these values afterwards.
        String originalName = meta.hasDisplayName() ? meta.getDisplayName() : null;
        List<String> originalLore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();

        if (edit.getMaterial() != null && !edit.getMaterial().isEmpty()) {
            String matStr = resolver != null ? resolver.resolve(edit.getMaterial()) : edit.getMaterial();
            // A custom item reference replaces both the type and the whole meta, dropping the
            // base's name, lore, enchants and PDC. If the registry returns null, nothing changes,
            // and vanilla matching is not attempted.
            CustomItemReference customRef = CustomItemReference.parse(matStr);
            if (customRef != null && plugin != null) {
                ItemStack customItem = plugin.getCustomItemRegistry().createItem(customRef);
                if (customItem != null) {
                    item.setType(customItem.getType());
                    ItemMeta customMeta = customItem.getItemMeta();
                    if (customMeta != null) {
                        meta = customMeta;
                    }
                }
            } else {
                Material m = Material.matchMaterial(matStr);
                if (m != null) {
                    item.setType(m);
                    // Meta is read again after setType, so the later edits apply to meta for the
                    // new type.
                    meta = item.getItemMeta();
                    if (meta == null) {
                        return;
                    }
                }
            }
        }

        int amount = item.getAmount();
        // The resolver gets the current stack amount as its default. The result is clamped to
        // 1–64: for example, 0 becomes 1 and 100 becomes 64.
        if (edit.getAmountExpression() != null && resolver != null) {
            amount = resolver.resolveAmount(edit.getAmountExpression(), amount);
        } else if (edit.getAmount() != null) {
            amount = edit.getAmount();
        }
        item.setAmount(Math.max(1, Math.min(64, amount)));

        if (edit.isClearEnchants() && !edit.isKeepEnchants()) {
            // The key set is copied first, because removing entries while iterating the live view
            // could fail.
            for (Enchantment ench : new ArrayList<>(meta.getEnchants().keySet())) {
                meta.removeEnchant(ench);
            }
        }
        if (edit.isClearPdc() && !edit.isKeepPdc()) {
            for (NamespacedKey pdcKey : new ArrayList<>(meta.getPersistentDataContainer().getKeys())) {
                meta.getPersistentDataContainer().remove(pdcKey);
            }
        }

        // An explicit name always wins. keepName only restores the original when no name is given,
        // which matters after a custom material replaced the meta.
        if (edit.getName() != null) {
            String name = resolver != null ? resolver.resolve(edit.getName()) : edit.getName();
            MessageUtil.applyItemNameResolved(meta, name);
        } else if (edit.isKeepName() && originalName != null) {
            meta.setDisplayName(originalName);
        }

        // Clearing runs before replacement and appending. So clearLore with append lore [B] yields
        // just [B].
        if (edit.isClearLore() && !edit.isKeepLore()) {
            meta.setLore(null);
        }
        if (edit.getLore() != null) {
            List<String> resolvedLore = new ArrayList<>();
            for (String line : edit.getLore()) {
                resolvedLore.add(resolver != null ? resolver.resolve(line) : line);
            }
            MessageUtil.applyItemLoreResolved(meta, resolvedLore);
        } else if (edit.isKeepLore() && !originalLore.isEmpty()) {
            meta.setLore(originalLore);
        }
        // Appends to whatever lore is on the meta at this point: the replacement, the restored
        // original or nothing. For example, lore [A] plus append [B] gives [A, B].
        if (edit.getAppendLore() != null && !edit.getAppendLore().isEmpty()) {
            List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
            for (String line : edit.getAppendLore()) {
                lore.add(resolver != null ? resolver.resolve(line) : line);
            }
            MessageUtil.applyItemLoreResolved(meta, lore);
        }

        // Glow is a hidden enchantment; the name differs between server versions
        if (edit.getGlow() != null) {
            // UNBREAKING is looked up first and DURABILITY second. Level 1 is added with the level
            // restriction ignored, and HIDE_ENCHANTS hides it. The false branch removes the
            // enchantment but leaves any HIDE_ENCHANTS flag in place.
            if (edit.getGlow()) {
                Enchantment glow = Enchantment.getByName("UNBREAKING");
                if (glow == null) {
                    glow = Enchantment.getByName("DURABILITY");
                }
                if (glow != null) {
                    meta.addEnchant(glow, 1, true);
                    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                }
            } else {
                Enchantment glow = Enchantment.getByName("UNBREAKING");
                if (glow == null) {
                    glow = Enchantment.getByName("DURABILITY");
                }
                if (glow != null) {
                    meta.removeEnchant(glow);
                }
            }
        }

        if (!edit.getEnchants().isEmpty()) {
            for (Map.Entry<String, Integer> entry : edit.getEnchants().entrySet()) {
                // Each key is looked up first by upper-case legacy name, then as a lower-case
                // minecraft namespaced key. Unknown keys are skipped. Levels are applied without
                // the vanilla maximum.
                Enchantment ench = Enchantment.getByName(entry.getKey().toUpperCase(Locale.ROOT));
                if (ench == null) {
                    ench = Enchantment.getByKey(NamespacedKey.minecraft(entry.getKey().toLowerCase(Locale.ROOT)));
                }
                if (ench != null) {
                    meta.addEnchant(ench, entry.getValue(), true);
                }
            }
        }

        // Rebuilds the same extra keys that display items use, so ItemBuilder.applySkull reads one
        // format. The skull owner is placeholder-resolved; the texture is not.
        Map<String, Object> extra = new HashMap<>();
        if (edit.getCustomModelData() != null) {
            extra.put("custom-model-data", edit.getCustomModelData());
        }
        if (edit.getSkullOwner() != null) {
            extra.put("skull-owner", resolver != null ? resolver.resolve(edit.getSkullOwner()) : edit.getSkullOwner());
        }
        if (edit.getSkullTexture() != null) {
            extra.put("skull-texture", edit.getSkullTexture());
        }
        if (!edit.getItemFlags().isEmpty()) {
            extra.put("item-flags", edit.getItemFlags());
        }
        applyExtraToMeta(meta, extra);

        // PDC writes run after the PDC clear, so clearPdc together with writes leaves only the
        // written keys.
        for (PdcWrite pdc : edit.getPdcWrites()) {
            writePdc(meta, pdc, resolver);
        }

        // None of the meta changes above reach the item until this line.
        item.setItemMeta(meta);
    }

    private static void applyExtraToMeta(ItemMeta meta, Map<String, Object> extra) {
        if (extra.containsKey("custom-model-data") && extra.get("custom-model-data") instanceof Number) {
            // Reflective call so servers without custom model data support are skipped
            try {
                // The setter is looked up reflectively; where it is missing, the exception is
                // ignored and custom model data is skipped.
                meta.getClass().getMethod("setCustomModelData", Integer.class).invoke(meta, ((Number) extra.get("custom-model-data")).intValue());
            } catch (ReflectiveOperationException ignored) {
            }
        }
        ItemBuilder.applySkull(meta, extra);
        if (extra.containsKey("item-flags") && extra.get("item-flags") instanceof List) {
            for (Object flag : (List<?>) extra.get("item-flags")) {
                try {
                    // Flag names are upper-cased. An unknown name makes valueOf throw
                    // IllegalArgumentException, and that flag is skipped.
                    meta.addItemFlags(ItemFlag.valueOf(String.valueOf(flag).toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    /**
     * The type name is case-insensitive. A value that does not parse writes nothing: "300" does
     * not fit a byte. Any unrecognised type, such as "long", is stored as a string.
     */
    private static void writePdc(ItemMeta meta, PdcWrite pdc, PlaceholderResolver resolver) {
        NamespacedKey key = new NamespacedKey(pdc.getNamespace(), pdc.getKey());
        String type = pdc.getType().toLowerCase(Locale.ROOT);
        String value = resolver != null ? resolver.resolve(pdc.getValue()) : pdc.getValue();
        switch (type) {
            case "int":
            case "integer":
                try {
                    meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, Integer.parseInt(value));
                } catch (NumberFormatException ignored) {
                }
                break;
            case "double":
                try {
                    meta.getPersistentDataContainer().set(key, PersistentDataType.DOUBLE, Double.parseDouble(value));
                } catch (NumberFormatException ignored) {
                }
                break;
            case "byte":
                try {
                    meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, Byte.parseByte(value));
                } catch (NumberFormatException ignored) {
                }
                break;
            default:
                meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, value);
                break;
        }
    }

    public static String readPdcString(ItemStack stack, String namespace, String key) {
        if (stack == null || !stack.hasItemMeta()) {
            return "";
        }
        NamespacedKey nk = new NamespacedKey(namespace, key);
        ItemMeta meta = stack.getItemMeta();
        // get throws when the key holds another type, so each type is asked for only where it is stored
        String str = meta.getPersistentDataContainer().has(nk, PersistentDataType.STRING)
                ? meta.getPersistentDataContainer().get(nk, PersistentDataType.STRING) : null;
        if (str != null) {
            return str;
        }
        Integer i = meta.getPersistentDataContainer().has(nk, PersistentDataType.INTEGER)
                ? meta.getPersistentDataContainer().get(nk, PersistentDataType.INTEGER) : null;
        return i != null ? String.valueOf(i) : "";
    }

    public static Integer readCustomModelData(ItemStack stack) {
        if (stack == null || !stack.hasItemMeta()) {
            return null;
        }
        try {
            // Any exception the getter throws is wrapped by invoke in InvocationTargetException, a
            // ReflectiveOperationException, so it also ends in null.
            Object value = stack.getItemMeta().getClass().getMethod("getCustomModelData").invoke(stack.getItemMeta());
            return value instanceof Integer ? (Integer) value : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    public static String readDisplayName(ItemStack stack) {
        if (stack == null || !stack.hasItemMeta() || !stack.getItemMeta().hasDisplayName()) {
            return "";
        }
        // Colour codes are stripped, so comparisons see plain text.
        return ChatColor.stripColor(stack.getItemMeta().getDisplayName());
    }
}
