/*
 * Stand-in for org.bukkit.command.CommandException: a command's executor failed.
 */
package org.bukkit.command;

public class CommandException extends RuntimeException {

    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
