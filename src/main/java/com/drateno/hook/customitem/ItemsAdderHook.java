/*
 * ItemsAdder adapter that calls the CustomStack API only through reflection. Creation looks up a
 * stack by id and returns a copy of its item. Identification maps an item back to a stack and
 * prefers its namespaced id, falling back to the plain id. isCustomItem is true exactly when an id
 * is found.
 */
package com.drateno.hook.customitem;

import com.drateno.DrateNoPlugin;

import org.bukkit.inventory.ItemStack;

public final class ItemsAdderHook extends ReflectionCustomItemHook {
    public ItemsAdderHook(DrateNoPlugin plugin) {
        super(plugin, CustomItemSource.ITEMSADDER, "dev.lone.itemsadder.api.CustomStack");
    }

    @Override
    public ItemStack createItem(String id) {
        // apiClass is null while disabled, so this guard also prevents a NullPointerException
        // below.
        if (!enabled) return null;
        try {
            Object customStack = apiClass.getMethod("getInstance", String.class).invoke(null, id);
            if (customStack == null) return null;
            Object result = customStack.getClass().getMethod("getItemStack").invoke(customStack);
            if (!(result instanceof ItemStack)) return null;
            // A copy is returned, so the caller's changes do not reach the item the API handed
            // back.
            return ((ItemStack) result).clone();
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().warning(
                    "ItemsAdder item lookup failed for '" + id + "': " + exception.getMessage());
            return null;
        }
    }

    @Override
    public String getItemId(ItemStack item) {
        if (!enabled || item == null) return null;
        try {
            Object customStack = apiClass.getMethod("byItemStack", ItemStack.class).invoke(null, item);
            if (customStack == null) return null;
            try {
                // A NoSuchMethodException here is swallowed, so an API lacking getNamespacedID
                // falls through to getId.
                Object namespaced = customStack.getClass().getMethod("getNamespacedID").invoke(customStack);
                if (namespaced != null) return String.valueOf(namespaced);
            } catch (NoSuchMethodException ignored) {
            }
            Object id = customStack.getClass().getMethod("getId").invoke(customStack);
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
