/*
 * Stand-in for org.bukkit.inventory.InventoryView: what a player has open, a top inventory over their own, with
 * raw slots numbering the top first, then the player's (implemented by com.drateno.stubs.StandInView).
 */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface InventoryView {

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    InventoryType getType();

    String getTitle();

    void setTitle(String title);

    /** The cursor's stack, AIR when empty. */
    ItemStack getCursor();

    void setCursor(ItemStack item);

    ItemStack getItem(int rawSlot);

    void setItem(int rawSlot, ItemStack item);

    /** The inventory a raw slot belongs to, or null outside the view. */
    Inventory getInventory(int rawSlot);

    /** The raw slot's index in its own inventory. */
    int convertSlot(int rawSlot);

    int countSlots();
}
