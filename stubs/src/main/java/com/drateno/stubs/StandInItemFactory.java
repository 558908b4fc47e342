/*
 * Stand-in for CraftBukkit's item factory: skull meta for heads, plain meta for every other item.
 */
package com.drateno.stubs;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

final class StandInItemFactory implements ItemFactory {

    static final StandInItemFactory INSTANCE = new StandInItemFactory();

    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material.isAir()) {
            return null;
        }
        // Only heads get special meta here, while CraftBukkit gives potions, books, leather armour
        // and others their own meta types.
        return material == Material.PLAYER_HEAD ? new StandInSkullMeta() : new StandInItemMeta();
    }

    @Override
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        if (material.isAir()) {
            return null;
        }
        StandInItemMeta source = (StandInItemMeta) meta;
        return material == Material.PLAYER_HEAD ? new StandInSkullMeta(source) : new StandInItemMeta(source);
    }

    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        boolean empty1 = meta1 == null || ((StandInItemMeta) meta1).isEmpty();
        boolean empty2 = meta2 == null || ((StandInItemMeta) meta2).isEmpty();
        if (empty1 || empty2) {
            return empty1 == empty2;
        }
        return meta1.equals(meta2);
    }
}
