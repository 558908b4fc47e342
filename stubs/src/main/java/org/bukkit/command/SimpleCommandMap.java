/*
 * Stand-in for org.bukkit.command.SimpleCommandMap: labels to commands, dispatch and tab completion.
 */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

public class SimpleCommandMap implements CommandMap {

    protected final Map<String, Command> knownCommands = new LinkedHashMap<>();
    private final Set<String> aliasLabels = new HashSet<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = register(command.getName().toLowerCase(Locale.ROOT).trim(), command, false, prefix);
        // Bukkit removes each alias that fails to register from the command's alias list and, when
        // the name itself loses, sets the command's label to the prefixed form; this stub does
        // neither.
        for (String alias : command.getAliases()) {
            register(alias.toLowerCase(Locale.ROOT).trim(), command, true, prefix);
        }
        command.register(this);
        return registered;
    }

    public void registerAll(String fallbackPrefix, List<Command> commands) {
        for (Command command : commands) {
            register(fallbackPrefix, command);
        }
    }

    private boolean register(String label, Command command, boolean isAlias, String prefix) {
        knownCommands.put(prefix + ":" + label, command);
        Command existing = knownCommands.get(label);
        if (existing != null && existing != command && (isAlias || !aliasLabels.contains(label))) {
            return false;
        }
        knownCommands.put(label, command);
        if (isAlias) {
            aliasLabels.add(label);
        } else {
            aliasLabels.remove(label);
        }
        return true;
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }

    /** Runs the command line ({@code label args...}, no slash); false when no such command. */
    @Override
    public boolean dispatch(CommandSender sender, String commandLine) throws CommandException {
        String[] parts = commandLine.split(" ");
        if (parts.length == 0) {
            return false;
        }
        String label = parts[0].toLowerCase(Locale.ROOT);
        Command target = getCommand(label);
        if (target == null) {
            return false;
        }
        try {
            target.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
        }
        return true;
    }

    /** Completions of the line: command labels while the first word is typed, else the command's own. */
    @Override
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        int space = commandLine.indexOf(' ');
        if (space < 0) {
            String typed = commandLine.toLowerCase(Locale.ROOT);
            String prefix = sender instanceof Player ? "/" : "";
            List<String> labels = new ArrayList<>();
            for (Map.Entry<String, Command> entry : knownCommands.entrySet()) {
                if (entry.getKey().startsWith(typed) && entry.getValue().testPermissionSilent(sender)) {
                    labels.add(prefix + entry.getKey());
                }
            }
            labels.sort(String.CASE_INSENSITIVE_ORDER);
            return labels;
        }
        String label = commandLine.substring(0, space);
        Command target = getCommand(label);
        if (target == null) {
            return null;
        }
        // Bukkit returns null here when the sender lacks the command's permission; this stub hands
        // the arguments to the command without that check.
        String[] args = commandLine.substring(space + 1).split(" ", -1);
        return target.tabComplete(sender, label, args);
    }
}
