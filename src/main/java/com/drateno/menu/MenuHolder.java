/*
 * Marks an inventory as a menu and points back to its MenuSession, letting
 * MenuManager.getSessionByInventory recover the session from the inventory's holder.
 */
package com.drateno.menu;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class MenuHolder implements InventoryHolder {

    private final MenuSession session;

    public MenuHolder(MenuSession session) {
        this.session = session;
    }

    public MenuSession getSession() {
        return session;
    }

    @Override
    public Inventory getInventory() {
        return session.getInventory();
    }
}
