/*
 * Stand-in for the Paper server's launcher and console: java -jar drateno-stubs.jar [--with NAME,...], run in a
 * server folder. Loads plugins/*.jar, ticks 20 times a second and runs one console line a tick (on the tick
 * thread) until "stop" or the end of input. Each verb is a thin call on StandInServer.
 */
package com.drateno.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.ClickType;

public final class ConsoleHost {

    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static final String END_OF_INPUT = "stop";

    private final StandInServer server;

    private ConsoleHost(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws InterruptedException {
        List<String> builtIns = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("--with".equals(args[i]) && i + 1 < args.length) {
                for (String name : args[++i].split(",")) {
                    if (!name.isBlank()) {
                        builtIns.add(name.trim());
                    }
                }
            } else {
                // Any argument other than --with NAME,... prints this usage and exits with status
                // 2. The Paper launcher, by contrast, accepts its own options such as --nogui.
                System.err.println("Usage: java -jar drateno-stubs.jar [--with PlaceholderAPI,Oraxen,Nexo,ItemsAdder]");
                System.exit(2);
            }
        }
        StandInServer server = StandInServer.start(Path.of("").toAbsolutePath());
        for (String name : builtIns) {
            try {
                server.enableBuiltIn(name);
            } catch (RuntimeException ex) {
                server.getLogger().log(Level.SEVERE, "Cannot enable built-in " + name, ex);
            }
        }
        server.loadPlugins();
        server.getLogger().info("Done! Console verbs: join, quit, as, perm, item, cursor, click, drag, close, dialog, "
                + "tab, show, wait, stop; any other line is a console command");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> readLines(lines), "console reader");
        reader.setDaemon(true);
        reader.start();

        ConsoleHost host = new ConsoleHost(server);
        long next = System.nanoTime();
        boolean running = true;
        while (running) {
            server.tick(1);
            String line = lines.poll();
            if (line != null) {
                running = host.execute(line);
            }
            next += TICK_NANOS;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                TimeUnit.NANOSECONDS.sleep(sleep);
            } else {
                next = System.nanoTime();
            }
        }
        server.stop();
        System.out.flush();
        System.exit(0);
    }

    private static void readLines(BlockingQueue<String> lines) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException ignored) {
            // End of input
        }
        lines.add(END_OF_INPUT);
    }

    /** Runs one console line; false on {@code stop}. */
    boolean execute(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return true;
        }
        server.print("> " + line);
        String[] words = trimmed.split(" +");
        try {
            switch (words[0].toLowerCase(Locale.ROOT)) {
                case "stop" -> {
                    return false;
                }
                case "join" -> server.join(need(words, 1), words.length > 2 && "op".equalsIgnoreCase(words[2]));
                case "quit" -> server.quit(player(words));
                case "as" -> server.dispatch(player(words), rest(line, 2));
                case "perm" -> player(words).setPermission(need(words, 2),
                        words.length <= 3 || !"false".equalsIgnoreCase(words[3]));
                case "item" -> server.give(player(words), material(need(words, 2)), amount(words, 3));
                case "cursor" -> server.setCursor(player(words), material(need(words, 2)), amount(words, 3));
                case "click" -> server.click(player(words), Integer.parseInt(need(words, 2)), clickType(words));
                case "drag" -> {
                    int[] raw = new int[Math.max(0, words.length - 2)];
                    for (int i = 0; i < raw.length; i++) {
                        raw[i] = Integer.parseInt(words[i + 2]);
                    }
                    server.drag(player(words), raw);
                }
                case "close" -> server.close(player(words));
                case "dialog" -> {
                    Map<String, String> values = new LinkedHashMap<>();
                    for (String pair : rest(line, 3).isEmpty() ? new String[0] : rest(line, 3).split(" +")) {
                        int equals = pair.indexOf('=');
                        values.put(equals < 0 ? pair : pair.substring(0, equals),
                                equals < 0 ? "" : pair.substring(equals + 1));
                    }
                    server.clickDialog(player(words), Integer.parseInt(need(words, 2)), values);
                }
                case "tab" -> {
                    CommandSender sender = "console".equalsIgnoreCase(need(words, 1))
                            ? server.getConsoleSender() : player(words);
                    server.print("completions: " + server.tabComplete(sender, rest(line, 2)));
                }
                case "show" -> server.print(server.show(player(words)));
                case "wait" -> server.tick(Integer.parseInt(need(words, 1)));
                default -> server.dispatch(server.getConsoleSender(), trimmed);
            }
        } catch (IllegalArgumentException | IllegalStateException ex) {
            server.print("! " + ex.getMessage());
        } catch (RuntimeException ex) {
            server.getLogger().log(Level.SEVERE, "The console line failed: " + line, ex);
        }
        return true;
    }

    private static String need(String[] words, int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException("Missing argument " + index + " for " + words[0]);
        }
        return words[index];
    }

    private StandInPlayer player(String[] words) {
        StandInPlayer player = server.player(need(words, 1));
        if (player == null) {
            throw new IllegalArgumentException("No player " + words[1] + " is online");
        }
        return player;
    }

    /** The line after its first words, kept as typed (trailing spaces matter for tab completion). */
    private static String rest(String line, int skipWords) {
        String text = line.stripLeading();
        for (int i = 0; i < skipWords; i++) {
            int space = text.indexOf(' ');
            if (space < 0) {
                return "";
            }
            text = text.substring(space + 1).stripLeading();
        }
        return text;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null || material.isAir()) {
            throw new IllegalArgumentException("Unknown material " + name);
        }
        return material;
    }

    private static int amount(String[] words, int index) {
        return index < words.length ? Integer.parseInt(words[index]) : 1;
    }

    private static ClickType clickType(String[] words) {
        if (words.length <= 3) {
            return ClickType.LEFT;
        }
        return switch (words[3].toLowerCase(Locale.ROOT)) {
            case "left" -> ClickType.LEFT;
            case "right" -> ClickType.RIGHT;
            case "shift_left" -> ClickType.SHIFT_LEFT;
            case "shift_right" -> ClickType.SHIFT_RIGHT;
            case "middle" -> ClickType.MIDDLE;
            case "double" -> ClickType.DOUBLE_CLICK;
            default -> throw new IllegalArgumentException("Unknown click " + words[3]
                    + " (left, right, shift_left, shift_right, middle, double)");
        };
    }
}
