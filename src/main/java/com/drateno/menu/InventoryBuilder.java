/*
 * Builds the Bukkit inventory for a menu: a non-chest InventoryType gets a typed inventory and
 * anything else gets a chest sized by the definition's size, while resolveSize computes the
 * matching slot count for the same type and row choice.
 */
package com.drateno.menu;

import com.drateno.DrateNoPlugin;
import com.drateno.util.MessageUtil;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public final class InventoryBuilder {

    private InventoryBuilder() {
    }

    public static Inventory create(DrateNoPlugin plugin, MenuDefinition definition, MenuHolder holder, String title) {
        InventoryType type = definition.getInventoryType();
        // A non-null title argument overrides the definition's own title.
        String resolvedTitle = title != null ? title : definition.getTitle();

        if (type != null && type != InventoryType.CHEST) {
            return MessageUtil.createTypedInventory(holder, type, resolvedTitle);
        }

        return MessageUtil.createInventory(holder, definition.getSize(), resolvedTitle);
    }

    public static int resolveSize(InventoryType type, int rows) {
        if (type != null && type != InventoryType.CHEST) {
            return type.getDefaultSize();
        }

        // Rows are clamped to 1..6, so 0 rows gives 9 slots and 8 rows gives 54.
        int clampedRows = Math.max(1, Math.min(6, rows));
        return clampedRows * 9;
    }
}
