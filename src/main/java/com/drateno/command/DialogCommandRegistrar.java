/*
 * Turns dialog definitions that declare a command into live server commands, and removes them
 * again. registerAll walks the dialog manager's dialogs and builds a PluginCommand for each
 * enabled registration through reflection. It then adds the command to the server command map,
 * which is also reached by reflection. Each command runs a nested executor that opens its dialog
 * for the calling player. The registered map, keyed by lower-cased name and alias, is what
 * unregisterAll uses to take the commands back out. Commands added by an earlier registerAll stay
 * in the server map until unregisterAll runs.
 */
package com.drateno.command;

import com.drateno.DrateNoPlugin;
import com.drateno.dialog.DialogManager;
import com.drateno.dialog.EndDialog;
import com.drateno.menu.MenuDefinition;
import com.drateno.util.MessageUtil;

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
 * Registers and unregisters commands for dialogs.
 */
public final class DialogCommandRegistrar {

    private final DrateNoPlugin plugin;
    /**
     * The name and every alias point at the same RegisteredDialogCommand, so this map can hold
     * more keys than there are commands.
     */
    private final Map<String, RegisteredDialogCommand> registered = new HashMap<>();

    public DialogCommandRegistrar(DrateNoPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Registers commands for all dialogs that declare a command registration.
     */
    public void registerAll(DialogManager dialogManager) {
        // Nothing is registered when the dialog manager reports dialogs as unsupported.
        if (!dialogManager.isSupported()) {
            return;
        }

        for (EndDialog dialog : dialogManager.getDialogs()) {
            MenuDefinition.CommandRegistration cmd = dialog.getDefinition().getCommand();
            // Registrations that are missing, disabled or unnamed are skipped without a warning.
            if (cmd == null || !cmd.isEnabled() || cmd.getName() == null) {
                continue;
            }
            registerCommand(dialog, cmd);
        }
    }

    private void registerCommand(EndDialog dialog, MenuDefinition.CommandRegistration cmd) {
        String name = cmd.getName().toLowerCase(Locale.ROOT);
        // One object serves as both executor and tab completer. It carries only the dialog id and
        // permission, and looks the dialog up when the command runs.
        DialogCommandExecutor executor = new DialogCommandExecutor(plugin, dialog.getId(), cmd.getPermission());

        PluginCommand command = createPluginCommand(name, plugin, executor, executor);
        if (command == null) {
            plugin.getLogger().warning("Failed to register dialog command: " + name);
            return;
        }

        command.setDescription(cmd.getDescription() != null ? cmd.getDescription() : "Open dialog " + dialog.getId());
        command.setUsage(cmd.getUsage() != null ? cmd.getUsage() : "/" + name);
        command.setPermission(cmd.getPermission());
        if (!cmd.getAliases().isEmpty()) {
            command.setAliases(cmd.getAliases());
        }

        CommandMap map = getCommandMap();
        if (map != null) {
            // The plugin's lower-cased name is the fallback prefix, so the command is also
            // reachable in its prefixed form.
            map.register(plugin.getName().toLowerCase(Locale.ROOT), command);
            RegisteredDialogCommand registration = new RegisteredDialogCommand(command);
            // Keys are lower-cased. A second dialog with the same name or alias replaces the
            // earlier entry in this map.
            registered.put(name, registration);

            for (String alias : cmd.getAliases()) {
                registered.put(alias.toLowerCase(Locale.ROOT), registration);
            }
        } else {
            plugin.getLogger().warning("Failed to register dialog command: " + name);
        }
    }

    public void unregisterAll() {
        CommandMap map = getCommandMap();
        if (map == null) {
            // Without a command map nothing can be removed from the server, so only the local
            // bookkeeping is dropped.
            registered.clear();
            return;
        }

        List<String> names = new ArrayList<>(registered.keySet());
        for (String name : names) {
            RegisteredDialogCommand entry = registered.get(name);
            if (entry != null) {
                // Command.unregister only detaches the command. removeIf also drops every
                // known-commands key that still points at it, such as prefixed and alias keys. A
                // command stored under several keys is processed once per key, and the later
                // passes find nothing left to remove.
                entry.getCommand().unregister(map);
                map.getKnownCommands().values().removeIf(entry.getCommand()::equals);
            }
        }
        registered.clear();
    }

    public int getRegisteredDialogCommandCount() {
        // Counts distinct registrations, since aliases share one entry. A command with two aliases
        // has three keys but counts once.
        return new HashSet<>(registered.values()).size();
    }

    /**
     * PluginCommand's constructor is not public, so it is invoked reflectively. Any reflective
     * failure returns null, and registerCommand then logs a warning and skips the command.
     */
    private PluginCommand createPluginCommand(String name, DrateNoPlugin plugin, CommandExecutor executor, TabCompleter tabCompleter) {
        try {
            Constructor<PluginCommand> constructor =
                    PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            constructor.setAccessible(true);
            PluginCommand command = constructor.newInstance(name, plugin);
            command.setExecutor(executor);
            command.setTabCompleter(tabCompleter);
            return command;
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    // The server's command map is only reachable through the plugin manager's private field.
    private CommandMap getCommandMap() {
        try {
            // With any other plugin manager implementation there is no known field to read, so
            // registration is warned about and skipped.
            if (!(Bukkit.getPluginManager() instanceof SimplePluginManager)) {
                return null;
            }
            Field field = SimplePluginManager.class.getDeclaredField("commandMap");
            field.setAccessible(true);
            return (CommandMap) field.get(Bukkit.getPluginManager());
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Opens one fixed dialog for the player running the command, passing the command arguments
     * through as dialog arguments.
     */
    private static final class DialogCommandExecutor implements CommandExecutor, TabCompleter {

        private final DrateNoPlugin plugin;
        private final String dialogId;
        private final String permission;

        private DialogCommandExecutor(DrateNoPlugin plugin, String dialogId, String permission) {
            this.plugin = plugin;
            this.dialogId = dialogId;
            this.permission = permission;
        }

        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // Dialogs need a player to show on, so console and other senders get an error message.
            if (!(sender instanceof Player player)) {
                MessageUtil.send(sender, "<red>Only players can open dialogs.");
                return true;
            }
            // A null or empty permission lets every player use the command.
            if (permission != null && !permission.isEmpty() && !player.hasPermission(permission)) {
                MessageUtil.send(player, "<red>No permission.");
                return true;
            }

            // Copies the arguments into a mutable list in their original order.
            List<String> dialogArgs = new ArrayList<>();
            for (String arg : args) {
                dialogArgs.add(arg);
            }
            plugin.getDialogManager().openDialog(player, dialogId, dialogArgs);
            return true;
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            // Returns an empty list so the server suggests nothing for dialog commands.
            return Collections.emptyList();
        }
    }

    /**
     * Holds one registered command. It has no equals override, so the count method's set compares
     * instances.
     */
    private static final class RegisteredDialogCommand {

        private final PluginCommand command;

        private RegisteredDialogCommand(PluginCommand command) {
            this.command = command;
        }

        private PluginCommand getCommand() {
            return command;
        }
    }
}
