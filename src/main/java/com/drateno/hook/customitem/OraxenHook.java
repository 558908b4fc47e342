/*
 * Oraxen adapter using the OraxenItems API through reflection. getItemById returns a builder whose
 * built item is copied, getIdByItem maps items back to ids, and an item counts as custom whenever
 * an id is found.
 */
package com.drateno.hook.customitem;

import com.drateno.DrateNoPlugin;

import org.bukkit.inventory.ItemStack;

public final class OraxenHook extends ReflectionCustomItemHook {
    public OraxenHook(DrateNoPlugin plugin) {
        super(plugin, CustomItemSource.ORAXEN, "io.th0rgal.oraxen.api.OraxenItems");
    }

    @Override
    public ItemStack createItem(String id) {
        // apiClass is null while disabled, so the guard must come before any reflective call.
        if (!enabled) return null;
        try {
            Object builder = apiClass.getMethod("getItemById", String.class).invoke(null, id);
            if (builder == null) return null;
            Object result = builder.getClass().getMethod("build").invoke(builder);
            return result instanceof ItemStack ? ((ItemStack) result).clone() : null;
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().warning(
                    "Oraxen item lookup failed for '" + id + "': " + exception.getMessage());
            return null;
        }
    }

    @Override
    public String getItemId(ItemStack item) {
        if (!enabled || item == null) return null;
        try {
            Object id = apiClass.getMethod("getIdByItem", ItemStack.class).invoke(null, item);
            return id == null ? null : String.valueOf(id);
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }

    @Override
    public boolean isCustomItem(ItemStack item) {
        return getItemId(item) != null;
    }
}
