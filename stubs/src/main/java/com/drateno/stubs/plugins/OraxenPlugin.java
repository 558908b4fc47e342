/*
 * Stand-in for the Oraxen plug-in: its items, read from plugins/Oraxen/items.yml.
 */
package com.drateno.stubs.plugins;

public final class OraxenPlugin extends CustomItemPlugin {

    /** The enabled Oraxen plug-in of the running server, or null. */
    public static OraxenPlugin get() {
        return enabled("Oraxen", OraxenPlugin.class);
    }
}
