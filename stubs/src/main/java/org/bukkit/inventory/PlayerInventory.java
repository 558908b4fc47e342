/*
 * Stand-in for org.bukkit.inventory.PlayerInventory: the player's 36 storage slots (hotbar 0-8, then 9-35).
 */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {

    @Override
    HumanEntity getHolder();
}
