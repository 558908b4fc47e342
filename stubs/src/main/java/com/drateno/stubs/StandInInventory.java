/*
 * Stand-in for CraftBukkit's inventories: slots of item stacks with a holder, a type and a title. getItem hands
 * out the slot's own stack (as CraftBukkit's mirrors do); setItem stores a copy.
 */
package com.drateno.stubs;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {

    private final ItemStack[] items;
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;

    public StandInInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.type = type;
        this.title = title != null ? title : type.getDefaultTitle();
    }

    /** The title the inventory was created with. */
    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public int getMaxStackSize() {
        // Fixed at 64 in this stub; in CraftBukkit an inventory's limit can be changed with
        // setMaxStackSize.
        return 64;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        if (item != null && (item.getType().isAir() || item.getAmount() <= 0)) {
            items[index] = null;
            return null;
        }
        return item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    /** How many of the item one slot holds here. */
    int maxStack(ItemStack item) {
        return Math.min(getMaxStackSize(), item.getMaxStackSize());
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            if (item == null) {
                throw new IllegalArgumentException("Item cannot be null");
            }
            int remaining = item.getAmount();
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                ItemStack current = getItem(slot);
                if (current != null && current.isSimilar(item) && current.getAmount() < maxStack(current)) {
                    int moved = Math.min(remaining, maxStack(current) - current.getAmount());
                    current.setAmount(current.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                if (getItem(slot) == null) {
                    int moved = Math.min(remaining, maxStack(item));
                    items[slot] = withAmount(item, moved);
                    remaining -= moved;
                }
            }
            if (remaining > 0) {
                leftover.put(i, withAmount(item, remaining));
            }
        }
        return leftover;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < remove.length; i++) {
            ItemStack item = remove[i];
            if (item == null) {
                throw new IllegalArgumentException("Item cannot be null");
            }
            int toDelete = item.getAmount();
            for (int slot = 0; slot < items.length && toDelete > 0; slot++) {
                ItemStack current = getItem(slot);
                if (current != null && current.isSimilar(item)) {
                    int taken = Math.min(toDelete, current.getAmount());
                    current.setAmount(current.getAmount() - taken);
                    toDelete -= taken;
                    if (current.getAmount() <= 0) {
                        items[slot] = null;
                    }
                }
            }
            if (toDelete > 0) {
                leftover.put(i, withAmount(item, toDelete));
            }
        }
        return leftover;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        if (item == null) {
            return false;
        }
        int found = 0;
        for (int slot = 0; slot < items.length; slot++) {
            ItemStack current = getItem(slot);
            if (current != null && current.isSimilar(item)) {
                found += current.getAmount();
            }
        }
        return found >= amount;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int slot = 0; slot < items.length; slot++) {
            contents[slot] = getItem(slot);
        }
        return contents;
    }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected "
                    + items.length + " or less");
        }
        for (int slot = 0; slot < items.length; slot++) {
            setItem(slot, slot < contents.length ? contents[slot] : null);
        }
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    static ItemStack withAmount(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }
}
