/*
 * Stand-in for org.bukkit.entity.Item: an item lying in the world.
 */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item {

    ItemStack getItemStack();
}
