package com.drateno;

import com.drateno.stubs.StandInPlayer;
import com.drateno.stubs.StandInServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a fresh folder with DrateNo loaded from the test class path,
 * as the console host does with the plug-in jar, and stops it after each test.
 */
public abstract class ServerTest {

    @TempDir
    protected Path folder;
    protected StandInServer server;
    protected DrateNoPlugin plugin;

    /** Built-in stand-in plug-ins enabled before DrateNo, as the console's {@code --with}. */
    protected List<String> builtIns() {
        return List.of();
    }

    @BeforeEach
    void startServer() {
        // Console output goes to a null stream so test runs stay quiet. Every test gets its own
        // temp folder, so nothing carries over between tests.
        server = StandInServer.start(folder, new PrintStream(OutputStream.nullOutputStream()));
        // Built-ins are enabled before DrateNo loads, so they are already present when it starts.
        builtIns().forEach(server::enableBuiltIn);
        // The cast holds only while the test class path yields DrateNoPlugin as the plug-in to
        // load.
        plugin = (DrateNoPlugin) server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    protected StandInPlayer join(String name, boolean op) {
        return server.join(name, op);
    }

    /** The player runs the command line, as {@code as P /command} does. */
    protected void run(StandInPlayer player, String command) {
        server.dispatch(player, command);
    }

    /** The last message the player received. */
    protected static String lastMessage(StandInPlayer player) {
        List<String> messages = player.getMessages();
        // Returns an empty string rather than throwing, so a player with no messages fails the
        // assertion instead of erroring.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }
}
