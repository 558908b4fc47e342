/*
 * Stand-in for org.bukkit.event.server.PluginEnableEvent: a plug-in was enabled.
 */
package org.bukkit.event.server;

import org.bukkit.plugin.Plugin;

public class PluginEnableEvent extends PluginEvent {

    public PluginEnableEvent(Plugin plugin) {
        super(plugin);
    }
}
