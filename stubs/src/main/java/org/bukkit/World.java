/*
 * Stand-in for org.bukkit.World: its name, its time in ticks, and items dropped in it.
 */
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {

    String getName();

    long getFullTime();

    Item dropItemNaturally(Location location, ItemStack item);
}
