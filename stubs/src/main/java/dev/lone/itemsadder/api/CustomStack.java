/*
 * Stand-in for ItemsAdder's dev.lone.itemsadder.api.CustomStack: an ItemsAdder item, found by its
 * namespaced id (namespace:id as written in items.yml; a bare id finds the item of that id) or by a stack.
 */
package dev.lone.itemsadder.api;

import com.drateno.stubs.plugins.ItemsAdderPlugin;

import org.bukkit.inventory.ItemStack;

public final class CustomStack {

    private final String namespacedId;
    private final ItemStack itemStack;

    private CustomStack(String namespacedId, ItemStack itemStack) {
        this.namespacedId = namespacedId;
        this.itemStack = itemStack;
    }

    /** The item with that id, or null for an unknown id. */
    public static CustomStack getInstance(String namespacedId) {
        ItemsAdderPlugin itemsAdder = ItemsAdderPlugin.get();
        if (itemsAdder == null || namespacedId == null) {
            return null;
        }
        for (String id : itemsAdder.getItems().keySet()) {
            if (id.equals(namespacedId) || (!namespacedId.contains(":") && bareId(id).equals(namespacedId))) {
                return new CustomStack(id, itemsAdder.createItem(id));
            }
        }
        return null;
    }

    /** The ItemsAdder item the stack is, or null when it is none. */
    public static CustomStack byItemStack(ItemStack item) {
        ItemsAdderPlugin itemsAdder = ItemsAdderPlugin.get();
        String id = itemsAdder == null ? null : itemsAdder.idOf(item);
        return id == null ? null : new CustomStack(id, item);
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public String getNamespacedID() {
        return namespacedId;
    }

    public String getId() {
        return bareId(namespacedId);
    }

    private static String bareId(String namespacedId) {
        return namespacedId.substring(namespacedId.indexOf(':') + 1);
    }
}
