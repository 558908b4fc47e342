/*
 * Stand-in for org.bukkit.plugin.java.JavaPluginLoader: makes a plug-in's main class from its class loader,
 * and enables and disables it.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {

    /**
     * Creates the plug-in: its main class (a JavaPlugin with a public no-argument constructor) from the loader,
     * which also serves its resources; then runs onLoad.
     */
    public JavaPlugin loadPlugin(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader)
            throws ReflectiveOperationException {
        Class<? extends JavaPlugin> mainClass = Class.forName(description.getMain(), true, loader)
                .asSubclass(JavaPlugin.class);
        JavaPlugin plugin = mainClass.getDeclaredConstructor().newInstance();
        plugin.init(server, description, dataFolder, loader);
        plugin.onLoad();
        return plugin;
    }

    /** Runs onEnable; false when it failed (logged). */
    public boolean enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return true;
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
            return true;
        } catch (Throwable ex) {
            plugin.getServer().getLogger().log(Level.SEVERE, "Error occurred while enabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            return false;
        }
    }

    /** Runs onDisable (a failure is logged). */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            plugin.getServer().getLogger().log(Level.SEVERE, "Error occurred while disabling "
                    + plugin.getDescription().getFullName(), ex);
        }
    }
}
