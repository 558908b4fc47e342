/*
 * Nexo adapter driving the NexoItems API through reflection. An id yields a builder whose build()
 * result is copied, and idFromItem maps items back to ids. Unlike the other adapters, isCustomItem
 * uses the API's own exists check and falls back to the id lookup only if that call fails
 * reflectively.
 */
package com.drateno.hook.customitem;

import com.drateno.DrateNoPlugin;

import org.bukkit.inventory.ItemStack;

public final class NexoHook extends ReflectionCustomItemHook {
    public NexoHook(DrateNoPlugin plugin) {
        super(plugin, CustomItemSource.NEXO, "com.nexomc.nexo.api.NexoItems");
    }

    @Override
    public ItemStack createItem(String id) {
        if (!enabled) return null;
        try {
            Object builder = apiClass.getMethod("itemFromId", String.class).invoke(null, id);
            if (builder == null) return null;
            Object result = builder.getClass().getMethod("build").invoke(builder);
            // A built object that is not an ItemStack yields null.
            return result instanceof ItemStack ? ((ItemStack) result).clone() : null;
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().warning(
                    "Nexo item lookup failed for '" + id + "': " + exception.getMessage());
            return null;
        }
    }

    @Override
    public String getItemId(ItemStack item) {
        if (!enabled || item == null) return null;
        try {
            Object id = apiClass.getMethod("idFromItem", ItemStack.class).invoke(null, item);
            return id == null ? null : String.valueOf(id);
        } catch (ReflectiveOperationException exception) {
            // Identification failures are silent and return null, unlike creation, which logs a
            // warning.
            return null;
        }
    }

    @Override
    public boolean isCustomItem(ItemStack item) {
        if (!enabled || item == null) return false;
        try {
            Object exists = apiClass.getMethod("exists", ItemStack.class).invoke(null, item);
            // A null or non-Boolean result counts as false.
            return exists instanceof Boolean && (Boolean) exists;
        } catch (ReflectiveOperationException exception) {
            return getItemId(item) != null;
        }
    }
}
