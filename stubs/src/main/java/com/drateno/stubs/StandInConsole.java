/*
 * Stand-in for CraftBukkit's console sender: an operator whose messages go to the log.
 */
package com.drateno.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.command.ConsoleCommandSender;

public final class StandInConsole implements ConsoleCommandSender {

    private final StandInServer server;
    private final List<String> messages = new ArrayList<>();

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        // Unlike CraftBukkit's console, which only prints what it is sent, this stub also keeps
        // each message for getMessages.
        messages.add(message);
        server.getLogger().info(StandInServer.plain(message));
    }

    /** The messages received, colour codes removed. */
    public List<String> getMessages() {
        List<String> plain = new ArrayList<>();
        messages.forEach(message -> plain.add(StandInServer.plain(message)));
        return Collections.unmodifiableList(plain);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return server.hasPermission(Map.of(), true, name);
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }
}
