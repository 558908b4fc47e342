/*
 * Stand-in for the Nexo plug-in: its items, read from plugins/Nexo/items.yml.
 */
package com.drateno.stubs.plugins;

public final class NexoPlugin extends CustomItemPlugin {

    /** The enabled Nexo plug-in of the running server, or null. */
    public static NexoPlugin get() {
        return enabled("Nexo", NexoPlugin.class);
    }
}
