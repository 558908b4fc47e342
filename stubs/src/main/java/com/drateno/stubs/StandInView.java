/*
 * Stand-in for CraftBukkit's inventory view: a top inventory over the player's 36 slots. Raw slots number the
 * top first, then the player's main slots 9-35, then the hotbar 0-8 (as vanilla numbers a chest view).
 * Public, with public members: the plug-in calls setTitle(String) by reflection.
 */
package com.drateno.stubs;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Maps raw slots onto the top inventory or the player's 36 slots. With a 27-slot top, raw 30 is
 * player slot 12 and raw 54 is hotbar slot 0. Reads of slots out of range give null, writes there
 * drop the item at the player, and a retitle is printed only while this view is open.
 */
public final class StandInView implements InventoryView {

    private final StandInPlayer player;
    private final StandInInventory top;
    private String title;

    StandInView(StandInPlayer player, StandInInventory top) {
        this.player = player;
        this.top = top;
        this.title = top.getTitle();
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }

    @Override
    public String getTitle() {
        return title;
    }

    /** Retitles the open window (printed when it changes). */
    @Override
    public void setTitle(String newTitle) {
        if (newTitle == null || newTitle.equals(title)) {
            return;
        }
        title = newTitle;
        if (player.getOpenInventory() == this) {
            player.show("title is now \"" + StandInServer.plain(newTitle) + "\"");
        }
    }

    @Override
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    @Override
    public void setCursor(ItemStack item) {
        player.setItemOnCursor(item);
    }

    @Override
    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    @Override
    public void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) {
            inventory.setItem(convertSlot(rawSlot), item);
        } else if (item != null && item.getType() != Material.AIR) {
            player.getWorld().dropItemNaturally(player.getLocation(), item);
        }
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : player.getInventory();
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int index = rawSlot - top.getSize();
        return index < 27 ? index + 9 : index - 27;
    }

    @Override
    public int countSlots() {
        return top.getSize() + 36;
    }
}
