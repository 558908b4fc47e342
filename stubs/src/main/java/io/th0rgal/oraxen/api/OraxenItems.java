/*
 * Stand-in for Oraxen's io.th0rgal.oraxen.api.OraxenItems: Oraxen items by id, and the id of an item.
 */
package io.th0rgal.oraxen.api;

import com.drateno.stubs.plugins.OraxenPlugin;

import io.th0rgal.oraxen.items.ItemBuilder;

import org.bukkit.inventory.ItemStack;

public final class OraxenItems {

    private OraxenItems() {
    }

    /** The builder of the item with that id, or null for an unknown id. */
    public static ItemBuilder getItemById(String id) {
        OraxenPlugin oraxen = OraxenPlugin.get();
        ItemStack item = oraxen == null ? null : oraxen.createItem(id);
        return item == null ? null : new ItemBuilder(item);
    }

    /** The Oraxen id of the item, or null when it is no Oraxen item. */
    public static String getIdByItem(ItemStack item) {
        OraxenPlugin oraxen = OraxenPlugin.get();
        return oraxen == null ? null : oraxen.idOf(item);
    }
}
