/*
 * Stand-in for org.bukkit.inventory.ItemFactory: makes the item meta that fits a material.
 */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {

    /** A new, empty meta for the material; null for AIR. */
    ItemMeta getItemMeta(Material material);

    /** The meta converted to the kind the material takes (a copy); null for AIR. */
    ItemMeta asMetaFor(ItemMeta meta, Material material);

    /** Whether the two metas hold the same; null stands for an empty meta. */
    boolean equals(ItemMeta meta1, ItemMeta meta2);
}
