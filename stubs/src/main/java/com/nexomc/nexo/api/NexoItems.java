/*
 * Stand-in for Nexo's com.nexomc.nexo.api.NexoItems: Nexo items by id, and the id of an item.
 */
package com.nexomc.nexo.api;

import com.drateno.stubs.plugins.NexoPlugin;
import com.nexomc.nexo.items.ItemBuilder;

import org.bukkit.inventory.ItemStack;

public final class NexoItems {

    private NexoItems() {
    }

    /** The builder of the item with that id, or null for an unknown id. */
    public static ItemBuilder itemFromId(String id) {
        NexoPlugin nexo = NexoPlugin.get();
        ItemStack item = nexo == null ? null : nexo.createItem(id);
        return item == null ? null : new ItemBuilder(item);
    }

    /** The Nexo id of the item, or null when it is no Nexo item. */
    public static String idFromItem(ItemStack item) {
        NexoPlugin nexo = NexoPlugin.get();
        return nexo == null ? null : nexo.idOf(item);
    }

    public static boolean exists(ItemStack item) {
        return idFromItem(item) != null;
    }
}
