/*
 * Shared base for reflection-driven adapters. hook() resets state, checks the server for the
 * source plugin by name, then loads the API class by name, and enables the adapter only when both
 * succeed. Subclasses read apiClass and enabled directly and must treat apiClass as null while
 * disabled.
 */
package com.drateno.hook.customitem;

import com.drateno.DrateNoPlugin;

import org.bukkit.Bukkit;

abstract class ReflectionCustomItemHook implements CustomItemHook {
    protected final DrateNoPlugin plugin;
    protected final CustomItemSource source;
    protected final String apiClassName;
    protected Class<?> apiClass;
    protected boolean enabled;

    ReflectionCustomItemHook(DrateNoPlugin plugin, CustomItemSource source, String apiClassName) {
        this.plugin = plugin;
        this.source = source;
        this.apiClassName = apiClassName;
    }

    @Override
    public CustomItemSource getSource() {
        return source;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void hook() {
        // Resetting first means a repeated hook after the plugin is gone leaves the adapter
        // disabled.
        enabled = false;
        apiClass = null;
        if (Bukkit.getPluginManager().getPlugin(source.getPluginName()) == null) return;
        try {
            apiClass = Class.forName(apiClassName);
            enabled = true;
        } catch (ClassNotFoundException exception) {
            // The plugin is present but its API class is missing, so the adapter stays disabled;
            // this is logged at info level only.
            plugin.getLogger().info(source.getPluginName() + " is installed but its API was not found.");
        }
    }
}
