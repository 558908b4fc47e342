/*
 * Stand-in for org.bukkit.event.inventory.InventoryDragEvent: the cursor's stack spread over raw slots.
 */
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {

    private final Map<Integer, ItemStack> addedItems;
    private final ItemStack oldCursor;
    private ItemStack newCursor;

    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right,
                              Map<Integer, ItemStack> slots) {
        // Ignores right, from which Bukkit takes the drag type.
        super(what);
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.addedItems = slots;
    }

    public Set<Integer> getRawSlots() {
        return Collections.unmodifiableSet(addedItems.keySet());
    }

    /** The cursor after the drag, or null when it is used up. */
    public ItemStack getCursor() {
        return newCursor;
    }

    /** A copy of the cursor before the drag. */
    public ItemStack getOldCursor() {
        return oldCursor.clone();
    }
}
