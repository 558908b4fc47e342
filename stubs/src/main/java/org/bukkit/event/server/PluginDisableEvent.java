/*
 * Stand-in for org.bukkit.event.server.PluginDisableEvent: a plug-in is being disabled.
 */
package org.bukkit.event.server;

import org.bukkit.plugin.Plugin;

public class PluginDisableEvent extends PluginEvent {

    public PluginDisableEvent(Plugin plugin) {
        super(plugin);
    }
}
