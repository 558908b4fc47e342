/*
 * Stand-in for org.bukkit.command.PluginCommandYamlParser: the commands a plugin.yml declares.
 */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public final class PluginCommandYamlParser {

    private PluginCommandYamlParser() {
    }

    public static List<Command> parse(Plugin plugin) {
        List<Command> commands = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            if (entry.getKey().contains(":")) {
                plugin.getServer().getLogger().severe("Could not load command " + entry.getKey() + " for plugin "
                        + plugin.getName() + ": Illegal Characters");
                continue;
            }
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> properties = entry.getValue();
            if (properties.get("description") != null) {
                command.setDescription(String.valueOf(properties.get("description")));
            }
            if (properties.get("usage") != null) {
                command.setUsage(String.valueOf(properties.get("usage")));
            }
            Object aliases = properties.get("aliases");
            if (aliases != null) {
                List<String> names = new ArrayList<>();
                for (Object alias : aliases instanceof List<?> list ? list : List.of(aliases)) {
                    // An alias with a colon is dropped silently here, where Bukkit also logs a
                    // severe message naming it.
                    if (!String.valueOf(alias).contains(":")) {
                        names.add(String.valueOf(alias));
                    }
                }
                command.setAliases(names);
            }
            if (properties.get("permission") != null) {
                command.setPermission(String.valueOf(properties.get("permission")));
            }
            if (properties.get("permission-message") != null) {
                command.setPermissionMessage(String.valueOf(properties.get("permission-message")));
            }
            commands.add(command);
        }
        return commands;
    }
}
