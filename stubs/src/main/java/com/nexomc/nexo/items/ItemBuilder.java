/*
 * Stand-in for Nexo's com.nexomc.nexo.items.ItemBuilder: builds stacks of one Nexo item.
 */
package com.nexomc.nexo.items;

import org.bukkit.inventory.ItemStack;

public final class ItemBuilder {

    private final ItemStack item;

    public ItemBuilder(ItemStack item) {
        this.item = item.clone();
    }

    public ItemStack build() {
        return item.clone();
    }
}
