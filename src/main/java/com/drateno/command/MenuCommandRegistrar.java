/*
 * Turns the command section of each menu definition into a live server command that opens that
 * menu. A PluginCommand is built by reflection, given an executor that opens the menu, and added
 * to the server's CommandMap, which is read by reflection from SimplePluginManager. Each
 * registration is stored under its lower-cased name and each alias, so unregisterAll can detach it
 * and the count can drop duplicates. Calling registerAll again without unregisterAll in between
 * replaces the stored entries, and the old commands are no longer tracked.
 */
package com.drateno.command;

import com.drateno.DrateNoPlugin;
import com.drateno.menu.Menu;
import com.drateno.menu.MenuDefinition;
import com.drateno.menu.MenuManager;
import com.drateno.util.MessageUtil;
import com.drateno.util.TabCompleteUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;

/**
 * Registers standalone commands from menu command: sections.
 */
public final class MenuCommandRegistrar {
    private final DrateNoPlugin plugin;
    /**
     * Keys are lower-cased primary names and aliases. A command's name and all its aliases point
     * to the same RegisteredMenuCommand instance.
     */
    private final Map<String, RegisteredMenuCommand> registered = new HashMap<>();

    public MenuCommandRegistrar(DrateNoPlugin plugin) {
        this.plugin = plugin;
    }

    public void registerAll(MenuManager menuManager) {
        for (Menu menu : menuManager.getMenus()) {
            MenuDefinition.CommandRegistration cmd = menu.getDefinition().getCommand();
            // Menus with no command section, a disabled one, or no name get no command.
            if (cmd == null || !cmd.isEnabled() || cmd.getName() == null) {
                continue;
            }
            registerCommand(menu, cmd);
        }
    }

    private void registerCommand(Menu menu, MenuDefinition.CommandRegistration cmd) {
        // Lower-casing with Locale.ROOT keeps the keys in registered consistent, whatever the
        // config casing or the default locale.
        String name = cmd.getName().toLowerCase(Locale.ROOT);
        // One object serves as both executor and tab completer, so both see the same menu id and
        // permission.
        MenuCommandExecutor executor = new MenuCommandExecutor(plugin, menu.getId(), cmd.getPermission());
        PluginCommand command = createPluginCommand(name, plugin, executor, executor);
        if (command == null) {
            plugin.getLogger().warning("Failed to register command: " + name);
            return;
        }
        // Defaults are derived from the menu: for example, menu id "shop" with name "Shop" gets
        // description "Open menu shop" and usage "/shop".
        command.setDescription(cmd.getDescription() != null ? cmd.getDescription() : "Open menu " + menu.getId());
        command.setUsage(cmd.getUsage() != null ? cmd.getUsage() : "/" + name);
        command.setPermission(cmd.getPermission());
        if (!cmd.getAliases().isEmpty()) {
            command.setAliases(cmd.getAliases());
        }

        // Without a CommandMap the command is built but neither registered nor tracked, so
        // unregisterAll and the count never see it.
        CommandMap map = getCommandMap();
        if (map != null) {
            // The lower-cased plugin name is the fallback prefix that CommandMap.register uses for
            // the namespaced label.
            map.register(plugin.getName().toLowerCase(Locale.ROOT), command);
            // Name and aliases share one entry so the count stays per command
            RegisteredMenuCommand registration = new RegisteredMenuCommand(command);
            registered.put(name, registration);
            for (String alias : cmd.getAliases()) {
                registered.put(alias.toLowerCase(Locale.ROOT), registration);
            }
            if (plugin.getMainConfig().isDebug()) {
                plugin.getLogger().info("Registered command /" + name + " -> menu " + menu.getId());
            }
        }
    }

    public void unregisterAll() {
        CommandMap map = getCommandMap();
        if (map == null) {
            registered.clear();
            return;
        }
        List<String> names = new ArrayList<>(registered.keySet());
        for (String name : names) {
            RegisteredMenuCommand reg = registered.get(name);
            // Alias keys fail this name check, so each command is unregistered once, through its
            // primary-name key.
            if (reg != null && reg.command.getName().equalsIgnoreCase(name)) {
                reg.command.unregister(map);
                // unregister only detaches the command. This removeIf also clears every
                // knownCommands entry whose value is this instance, including the plain label, the
                // prefixed label and the aliases.
                map.getKnownCommands().values().removeIf(reg.command::equals);
            }
        }
        registered.clear();
    }

    public int getRegisteredMenuCommandCount() {
        // The set removes repeats because of the shared instances: one command with two aliases
        // has three keys but counts as 1.
        return new HashSet<>(registered.values()).size();
    }

    private PluginCommand createPluginCommand(String name, DrateNoPlugin plugin, CommandExecutor executor, TabCompleter tabCompleter) {
        try {
            // PluginCommand's (String, Plugin) constructor is not public, so setAccessible is
            // needed to call it from here.
            Constructor<PluginCommand> constructor = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            constructor.setAccessible(true);
            PluginCommand command = constructor.newInstance(name, plugin);
            command.setExecutor(executor);
            command.setTabCompleter(tabCompleter);
            return command;
        } catch (ReflectiveOperationException ex) {
            plugin.getLogger().warning("Could not create PluginCommand: " + ex.getMessage());
            // Returning null makes registerCommand log a warning and skip this menu.
            return null;
        }
    }

    private CommandMap getCommandMap() {
        try {
            // The private commandMap field is read from SimplePluginManager only. With any other
            // plugin manager this returns null, and no commands get registered.
            if (!(Bukkit.getPluginManager() instanceof SimplePluginManager)) {
                return null;
            }
            Field field = SimplePluginManager.class.getDeclaredField("commandMap");
            field.setAccessible(true);
            return (CommandMap) field.get(Bukkit.getPluginManager());
        } catch (ReflectiveOperationException ex) {
            plugin.getLogger().warning("Could not access CommandMap: " + ex.getMessage());
            return null;
        }
    }

    /**
     * Opens one fixed menu id for the player and completes arguments from that menu's suggestion
     * list.
     */
    public static final class MenuCommandExecutor implements CommandExecutor, TabCompleter {
        private final DrateNoPlugin plugin;
        private final String menuId;
        private final String permission;

        public MenuCommandExecutor(DrateNoPlugin plugin, String menuId, String permission) {
            this.plugin = plugin;
            this.menuId = menuId;
            this.permission = permission;
        }

        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // Non-player senders get a message. Returning true suppresses Bukkit's usage message.
            if (!(sender instanceof Player player)) {
                MessageUtil.send(sender, "<red>Only players can open menus.");
                return true;
            }
            // A null or empty permission lets every player open the menu.
            if (permission != null && !permission.isEmpty() && !player.hasPermission(permission)) {
                MessageUtil.send(player, "<red>No permission.");
                return true;
            }
            List<String> menuArgs = new ArrayList<>();
            if (args != null) {
                // Arguments are copied into a mutable list and passed to the menu as its
                // arguments.
                Collections.addAll(menuArgs, args);
            }
            plugin.getMenuManager().openMenu(player, menuId, menuArgs);
            return true;
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            // The menu is looked up on every completion, so a menu that no longer exists yields an
            // empty list.
            Menu menu = plugin.getMenuManager().getMenu(menuId);
            if (menu == null || menu.getDefinition().getCommandArgSuggestions().isEmpty()) {
                return new ArrayList<>();
            }
            // Only the last argument is matched, so every position gets the same suggestions. With
            // no arguments the filter runs against "".
            return TabCompleteUtil.filter(menu.getDefinition().getCommandArgSuggestions(), args.length > 0 ? args[args.length - 1] : "");
        }
    }

    /**
     * Uses identity equality, so the shared instances in registered collapse to one per command
     * when counted.
     */
    private static final class RegisteredMenuCommand {
        private final PluginCommand command;

        private RegisteredMenuCommand(PluginCommand command) {
            this.command = command;
        }
    }
}
