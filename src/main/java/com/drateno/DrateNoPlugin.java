/*
 * Starts the plugin and rebuilds its content on reload. onEnable loads the main config, hooks
 * placeholder and custom item support, builds the config loaders, managers, command registrars and
 * listeners, binds the drateno command, then calls reloadAll. reloadAll is the shared rebuild
 * path: it empties the menu and dialog managers, unregisters their commands, re-hooks the dialog
 * API bridge, reloads both configs into the managers and registers commands from what was loaded.
 * onDisable null-checks each part, so it still works after an enable that stopped partway.
 */
package com.drateno;

import com.drateno.command.DialogCommandRegistrar;
import com.drateno.command.DrateNoCommand;
import com.drateno.command.MenuCommandRegistrar;
import com.drateno.config.DialogConfigLoader;
import com.drateno.config.MainConfig;
import com.drateno.config.MenuConfigLoader;
import com.drateno.data.PlayerDataStore;
import com.drateno.dialog.DialogManager;
import com.drateno.hook.PlaceholderAPIHook;
import com.drateno.hook.customitem.CustomItemListener;
import com.drateno.hook.customitem.CustomItemRegistry;
import com.drateno.listener.DialogListener;
import com.drateno.listener.MenuListener;
import com.drateno.menu.MenuManager;
import com.drateno.util.MessageUtil;
import com.drateno.util.ServerVersion;
import com.drateno.util.StartupBanner;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class DrateNoPlugin extends JavaPlugin {

    private MainConfig          mainConfig;
    private MenuConfigLoader    menuConfigLoader;
    private DialogConfigLoader  dialogConfigLoader;
    private MenuManager         menuManager;
    private DialogManager       dialogManager;
    private MenuCommandRegistrar   commandRegistrar;
    private DialogCommandRegistrar dialogCommandRegistrar;
    private PlaceholderAPIHook  placeholderAPIHook;
    private CustomItemRegistry  customItemRegistry;
    private PlayerDataStore     playerDataStore;

    @Override
    public void onEnable() {
        // Bukkit writes the bundled config.yml only when none exists yet, so mainConfig.load below
        // always has a file and user edits are kept.
        saveDefaultConfig();

        mainConfig = new MainConfig(this);
        mainConfig.load();
        MessageUtil.init(this);

        placeholderAPIHook = new PlaceholderAPIHook(this);
        placeholderAPIHook.hook();

        customItemRegistry = new CustomItemRegistry(this);
        // hook() runs immediately; the scheduled task below then calls refresh() about two seconds
        // later at the normal 20 ticks per second.
        customItemRegistry.hook();

        // Refresh the custom item hooks once more after a 40-tick delay
        Bukkit.getScheduler().runTaskLater(this, new Runnable() {
            @Override
            public void run() { customItemRegistry.refresh(); }
        }, 40L);

        playerDataStore = new PlayerDataStore(this);

        menuConfigLoader   = new MenuConfigLoader(this);
        // The dialog loader is given the menu loader, so menuConfigLoader must be built first.
        dialogConfigLoader = new DialogConfigLoader(this, menuConfigLoader);

        menuManager   = new MenuManager(this);
        dialogManager = new DialogManager(this);

        commandRegistrar       = new MenuCommandRegistrar(this);
        dialogCommandRegistrar = new DialogCommandRegistrar(this);

        getServer().getPluginManager().registerEvents(new MenuListener(this), this);
        getServer().getPluginManager().registerEvents(new CustomItemListener(this), this);
        new DialogListener(this);

        PluginCommand cmd = getCommand("drateno");
        // If plugin.yml does not declare the command, the plugin disables itself and returns, so
        // reloadAll and the banner never run.
        if (cmd == null) {
            getLogger().severe("Failed to register drateno command \u2014 check plugin.yml");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Executor and tab completer are two separate DrateNoCommand instances, so they share no
        // instance state.
        cmd.setExecutor(new DrateNoCommand(this));
        cmd.setTabCompleter(new DrateNoCommand(this));

        // reloadAll dereferences every manager and registrar without null checks, so it must come
        // after all of them are built.
        reloadAll();

        StartupBanner.schedule(this);
    }

    @Override
    public void onDisable() {
        if (commandRegistrar != null)       commandRegistrar.unregisterAll();
        if (dialogCommandRegistrar != null) dialogCommandRegistrar.unregisterAll();
        if (menuManager != null)            menuManager.closeAll();
        if (dialogManager != null)          dialogManager.closeAll();
        if (playerDataStore != null)        playerDataStore.saveAll();
        MessageUtil.shutdown();
    }

    /**
     * Reloads everything, not just menus.
     */
    public void reloadMenus() {
        reloadAll();
    }

    public void reloadAll() {
        mainConfig.load();

        // Managers are emptied and commands unregistered before loading, so nothing from the
        // previous load is left when the configs are read again.
        menuManager.clear();
        dialogManager.clear();

        commandRegistrar.unregisterAll();
        dialogCommandRegistrar.unregisterAll();

        // The cached server version is reset before the bridge hooks, so hook() sees a fresh
        // lookup.
        ServerVersion.resetCache();
        dialogManager.getApiBridge().hook();

        menuConfigLoader.loadAll(menuManager);
        dialogConfigLoader.loadAll(dialogManager);

        // Registration reads from the managers, so it must follow both loadAll calls.
        commandRegistrar.registerAll(menuManager);
        dialogCommandRegistrar.registerAll(dialogManager);
    }

    /**
     * Each getter returns null until onEnable has set its field.
     */
    public MainConfig          getMainConfig()            { return mainConfig; }
    public MenuManager         getMenuManager()           { return menuManager; }
    public DialogManager       getDialogManager()         { return dialogManager; }
    public MenuCommandRegistrar   getCommandRegistrar()   { return commandRegistrar; }
    public DialogCommandRegistrar getDialogCommandRegistrar() { return dialogCommandRegistrar; }
    public PlaceholderAPIHook  getPlaceholderAPIHook()    { return placeholderAPIHook; }
    public CustomItemRegistry  getCustomItemRegistry()    { return customItemRegistry; }
    public PlayerDataStore     getPlayerDataStore()       { return playerDataStore; }
}
