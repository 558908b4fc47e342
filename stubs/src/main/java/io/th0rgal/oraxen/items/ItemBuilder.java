/*
 * Stand-in for Oraxen's io.th0rgal.oraxen.items.ItemBuilder: builds stacks of one Oraxen item.
 */
package io.th0rgal.oraxen.items;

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
