/*
 * Contract each custom-item plugin adapter implements: create items by id and recognise existing
 * items.
 */
package com.drateno.hook.customitem;

import org.bukkit.inventory.ItemStack;

public interface CustomItemHook {
    CustomItemSource getSource();
    boolean isEnabled();
    ItemStack createItem(String id);
    String getItemId(ItemStack item);
    boolean isCustomItem(ItemStack item);
}
