/*
 * Stand-in for CraftBukkit's player inventory: 36 storage slots, hotbar 0-8 then 9-35.
 */
package com.drateno.stubs;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {

    private final HumanEntity owner;

    StandInPlayerInventory(HumanEntity owner) {
        // Only 36 slots; CraftBukkit's has 41, with armour and off-hand.
        super(owner, InventoryType.PLAYER, 36, "Inventory");
        this.owner = owner;
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }
}
