/*
 * Stand-in for org.bukkit.command.ConsoleCommandSender: the server console.
 */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
