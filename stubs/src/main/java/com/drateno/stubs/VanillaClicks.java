/*
 * Stand-in for the vanilla game's inventory click and drag rules, in a plain form: what happens to the slots and
 * the cursor when the click or drag event was not cancelled.
 */
package com.drateno.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

final class VanillaClicks {

    private VanillaClicks() {
    }

    /** Fires InventoryClickEvent for the raw slot, then applies the click unless it was cancelled. */
    static void click(StandInServer server, StandInPlayer player, int rawSlot, ClickType type) {
        StandInView view = player.getOpenInventory();
        if (rawSlot != InventoryClickEvent.OUTSIDE && (rawSlot < 0 || rawSlot >= view.countSlots())) {
            throw new IllegalArgumentException("Raw slot " + rawSlot + " is not in the view (0-"
                    + (view.countSlots() - 1) + ", or -999 outside)");
        }
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || player.getOpenInventory() != view) {
            return;
        }
        if (rawSlot == InventoryClickEvent.OUTSIDE) {
            dropCursor(player, type);
            return;
        }
        StandInInventory inventory = (StandInInventory) view.getInventory(rawSlot);
        int slot = view.convertSlot(rawSlot);
        // DROP, CONTROL_DROP and any other type not named below change nothing here, whereas in
        // the vanilla game the drop keys throw one item or the whole stack out of the clicked
        // slot.
        switch (type) {
            case LEFT -> leftClick(player, inventory, slot);
            case RIGHT -> rightClick(player, inventory, slot);
            case SHIFT_LEFT, SHIFT_RIGHT -> shiftClick(view, inventory, slot);
            case DOUBLE_CLICK -> collectToCursor(player, view);
            default -> {
                // Middle clicks and number keys do nothing outside creative mode here
            }
        }
    }

    private static void dropCursor(StandInPlayer player, ClickType type) {
        ItemStack cursor = player.cursor();
        if (cursor == null || !(type == ClickType.LEFT || type == ClickType.RIGHT)) {
            return;
        }
        int amount = type == ClickType.LEFT ? cursor.getAmount() : 1;
        player.getWorld().dropItemNaturally(player.getLocation(), StandInInventory.withAmount(cursor, amount));
        cursor.setAmount(cursor.getAmount() - amount);
        player.cursor(cursor);
    }

    /** Picks up, places, merges or swaps the whole stack. */
    private static void leftClick(StandInPlayer player, StandInInventory inventory, int slot) {
        ItemStack cursor = player.cursor();
        ItemStack current = inventory.getItem(slot);
        if (cursor == null) {
            if (current != null) {
                player.cursor(current.clone());
                inventory.setItem(slot, null);
            }
            return;
        }
        if (current == null) {
            int placed = Math.min(cursor.getAmount(), inventory.maxStack(cursor));
            inventory.setItem(slot, StandInInventory.withAmount(cursor, placed));
            cursor.setAmount(cursor.getAmount() - placed);
            player.cursor(cursor);
        } else if (current.isSimilar(cursor)) {
            int moved = Math.max(0, Math.min(cursor.getAmount(), inventory.maxStack(current) - current.getAmount()));
            current.setAmount(current.getAmount() + moved);
            cursor.setAmount(cursor.getAmount() - moved);
            player.cursor(cursor);
        } else {
            swap(player, inventory, slot, cursor, current);
        }
    }

    /** Picks up half, or places one. */
    private static void rightClick(StandInPlayer player, StandInInventory inventory, int slot) {
        ItemStack cursor = player.cursor();
        ItemStack current = inventory.getItem(slot);
        if (cursor == null) {
            if (current != null) {
                int taken = (current.getAmount() + 1) / 2;
                player.cursor(StandInInventory.withAmount(current, taken));
                current.setAmount(current.getAmount() - taken);
                inventory.setItem(slot, current.getAmount() > 0 ? current : null);
            }
            return;
        }
        if (current == null) {
            inventory.setItem(slot, StandInInventory.withAmount(cursor, 1));
            cursor.setAmount(cursor.getAmount() - 1);
            player.cursor(cursor);
        } else if (current.isSimilar(cursor)) {
            if (current.getAmount() < inventory.maxStack(current)) {
                current.setAmount(current.getAmount() + 1);
                cursor.setAmount(cursor.getAmount() - 1);
                player.cursor(cursor);
            }
        } else {
            swap(player, inventory, slot, cursor, current);
        }
    }

    private static void swap(StandInPlayer player, StandInInventory inventory, int slot, ItemStack cursor,
                             ItemStack current) {
        ItemStack picked = current.clone();
        inventory.setItem(slot, cursor);
        player.cursor(picked);
    }

    /** Gathers stacks like the cursor's into it, from the top inventory first, up to a full stack. */
    private static void collectToCursor(StandInPlayer player, StandInView view) {
        ItemStack cursor = player.cursor();
        if (cursor == null) {
            return;
        }
        for (int raw = 0; raw < view.countSlots() && cursor.getAmount() < cursor.getMaxStackSize(); raw++) {
            ItemStack current = view.getItem(raw);
            if (current == null || !current.isSimilar(cursor)) {
                continue;
            }
            int taken = Math.min(current.getAmount(), cursor.getMaxStackSize() - cursor.getAmount());
            cursor.setAmount(cursor.getAmount() + taken);
            view.setItem(raw, current.getAmount() > taken ? StandInInventory.withAmount(current, current.getAmount() - taken) : null);
        }
        player.cursor(cursor);
    }

    /** Moves the stack between the top inventory and the player's. */
    private static void shiftClick(StandInView view, StandInInventory inventory, int slot) {
        ItemStack current = inventory.getItem(slot);
        // A shift click in the player's own view does nothing here; in the vanilla game it moves
        // the stack between the hotbar and the main inventory, or onto an armour slot.
        if (current == null || view.getType() == InventoryType.CRAFTING) {
            return;
        }
        Inventory target = inventory == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
        Map<Integer, ItemStack> leftover = target.addItem(current.clone());
        inventory.setItem(slot, leftover.isEmpty() ? null : leftover.get(0));
    }

    /**
     * Spreads the cursor evenly over the raw slots that can take it (what stays on the cursor is the rest), fires
     * InventoryDragEvent, and applies it unless it was cancelled.
     */
    static void drag(StandInServer server, StandInPlayer player, int... rawSlots) {
        StandInView view = player.getOpenInventory();
        ItemStack cursor = player.cursor();
        if (cursor == null) {
            player.show("has nothing on the cursor to drag");
            return;
        }
        Set<Integer> distinct = new LinkedHashSet<>();
        for (int raw : rawSlots) {
            if (raw < 0 || raw >= view.countSlots()) {
                throw new IllegalArgumentException("Raw slot " + raw + " is not in the view");
            }
            distinct.add(raw);
        }
        List<Integer> eligible = new ArrayList<>();
        for (int raw : distinct) {
            ItemStack current = view.getItem(raw);
            StandInInventory inventory = (StandInInventory) view.getInventory(raw);
            if (current == null || current.isSimilar(cursor) && current.getAmount() < inventory.maxStack(current)) {
                eligible.add(raw);
            }
        }
        if (eligible.isEmpty()) {
            return;
        }
        // Only the even left-button split is modelled (the event's right flag is passed as false);
        // the vanilla game also has right-button drags, which put one item in each slot.
        int each = Math.max(1, cursor.getAmount() / eligible.size());
        int remaining = cursor.getAmount();
        Map<Integer, ItemStack> newItems = new LinkedHashMap<>();
        for (int raw : eligible) {
            if (remaining <= 0) {
                break;
            }
            ItemStack current = view.getItem(raw);
            int already = current == null ? 0 : current.getAmount();
            int room = ((StandInInventory) view.getInventory(raw)).maxStack(cursor) - already;
            int put = Math.min(Math.min(each, room), remaining);
            if (put > 0) {
                newItems.put(raw, StandInInventory.withAmount(cursor, already + put));
                remaining -= put;
            }
        }
        ItemStack newCursor = remaining > 0 ? StandInInventory.withAmount(cursor, remaining) : null;
        InventoryDragEvent event = new InventoryDragEvent(view, newCursor, cursor.clone(), false, newItems);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || player.getOpenInventory() != view) {
            return;
        }
        newItems.forEach(view::setItem);
        player.setItemOnCursor(event.getCursor());
    }
}
