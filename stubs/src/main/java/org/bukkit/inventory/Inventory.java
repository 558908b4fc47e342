/*
 * Stand-in for org.bukkit.inventory.Inventory (implemented by com.drateno.stubs.StandInInventory).
 */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory {

    int getSize();

    int getMaxStackSize();

    /** The slot's stack (the inventory's own, so changes to it show), or null when the slot is empty. */
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Adds the stacks, filling similar stacks first; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Removes the amounts of similar stacks; returns what was not found, by argument index. */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    boolean containsAtLeast(ItemStack item, int amount);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    void clear();

    InventoryType getType();

    InventoryHolder getHolder();
}
