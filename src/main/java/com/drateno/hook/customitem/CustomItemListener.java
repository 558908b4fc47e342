/*
 * Listens to every plug-in being enabled or disabled and, when the plug-in's name matches the
 * plugin name of a CustomItemSource value ignoring case, refreshes the custom item registry.
 */
package com.drateno.hook.customitem;

import com.drateno.DrateNoPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.Plugin;

/**
 * Refreshes the custom item hooks when Oraxen, Nexo or ItemsAdder is enabled or disabled while DrateNo runs.
 */
public final class CustomItemListener implements Listener {

    private final DrateNoPlugin plugin;

    public CustomItemListener(DrateNoPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPluginEnable(PluginEnableEvent event) {
        refreshFor(event.getPlugin());
    }

    @EventHandler
    public void onPluginDisable(PluginDisableEvent event) {
        refreshFor(event.getPlugin());
    }

    private void refreshFor(Plugin changed) {
        for (CustomItemSource source : CustomItemSource.values()) {
            if (source.getPluginName().equalsIgnoreCase(changed.getName())) {
                // The return stops at the first matching source, so one event triggers at most one
                // refresh.
                plugin.getCustomItemRegistry().refresh();
                return;
            }
        }
    }
}
