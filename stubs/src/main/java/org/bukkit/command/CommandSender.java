/*
 * Stand-in for org.bukkit.command.CommandSender (with the Permissible and ServerOperator members folded in):
 * who runs a command and receives its messages.
 */
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);

    boolean isOp();

    void setOp(boolean value);
}
