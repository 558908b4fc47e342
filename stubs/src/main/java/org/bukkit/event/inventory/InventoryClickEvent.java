/*
 * Stand-in for org.bukkit.event.inventory.InventoryClickEvent: a click on a raw slot of the open view
 * (-999: outside the window).
 */
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {

    public static final int OUTSIDE = -999;

    private final int rawSlot;
    private final ClickType click;

    /**
     * Takes no SlotType or InventoryAction, unlike Bukkit's constructor.
     */
    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    /** The slot number within the clicked inventory. */
    public int getSlot() {
        return rawSlot == OUTSIDE ? OUTSIDE : getView().convertSlot(rawSlot);
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    /** The inventory clicked, or null outside the window. */
    public Inventory getClickedInventory() {
        return rawSlot == OUTSIDE ? null : getView().getInventory(rawSlot);
    }

    /** The stack in the clicked slot (the slot's own, not a copy), or null when it is empty. */
    public ItemStack getCurrentItem() {
        return rawSlot == OUTSIDE ? null : getView().getItem(rawSlot);
    }

    public void setCurrentItem(ItemStack item) {
        if (rawSlot != OUTSIDE) {
            getView().setItem(rawSlot, item);
        }
    }

    /** The stack on the cursor (the cursor's own), AIR when it is empty. */
    public ItemStack getCursor() {
        return getView().getCursor();
    }
}
