/*
 * Stand-in for the ItemsAdder plug-in: its items, read from plugins/ItemsAdder/items.yml.
 */
package com.drateno.stubs.plugins;

public final class ItemsAdderPlugin extends CustomItemPlugin {

    /** The enabled ItemsAdder plug-in of the running server, or null. */
    public static ItemsAdderPlugin get() {
        return enabled("ItemsAdder", ItemsAdderPlugin.class);
    }
}
