/*
 * Stand-in for org.bukkit.command.CommandMap: the server's commands by label.
 */
package org.bukkit.command;

import java.util.List;
import java.util.Map;

public interface CommandMap {

    /** Registers the command under its name and aliases, and under {@code fallbackPrefix:name}. */
    boolean register(String fallbackPrefix, Command command);

    boolean dispatch(CommandSender sender, String commandLine) throws CommandException;

    Command getCommand(String name);

    List<String> tabComplete(CommandSender sender, String commandLine);

    /** The live map of labels to commands. */
    Map<String, Command> getKnownCommands();
}
