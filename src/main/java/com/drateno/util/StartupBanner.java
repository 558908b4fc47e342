/*
 * Builds a boxed summary of the plugin's state and writes it to the plugin logger as one INFO
 * message. schedule uses runTask to defer print to the main server thread on a later tick. print
 * gathers the version, description, counts and status labels from the plugin's managers and hooks,
 * along with the server and Java versions. It then lays them out with horizontal, centered and
 * row, which pad or cut text to the box width.
 */
package com.drateno.util;

import com.drateno.DrateNoPlugin;

import org.bukkit.Bukkit;

public final class StartupBanner {

    /**
     * Inner width between the border characters; a horizontal line is WIDTH + 2 characters.
     */
    private static final int WIDTH = 52;

    private StartupBanner() {
    }

    public static void schedule(final DrateNoPlugin plugin) {
        Bukkit.getScheduler().runTask(plugin, new Runnable() {
            @Override
            public void run() {
                print(plugin);
            }
        });
    }

    public static void print(DrateNoPlugin plugin) {
        String version = plugin.getDescription().getVersion();
        String description = plugin.getDescription().getDescription();
        int menuCount = plugin.getMenuManager().getMenuCount();
        int commandCount = plugin.getCommandRegistrar().getRegisteredMenuCommandCount();
        String dialogStatus = plugin.getDialogManager().getSupportLabel();
        boolean papi = plugin.getPlaceholderAPIHook().isEnabled();
        String serverVersion = Bukkit.getBukkitVersion();
        String javaVersion = System.getProperty("java.version");

        StringBuilder banner = new StringBuilder();
        // The leading newline starts the box on its own line below the logger prefix.
        banner.append('\n');
        banner.append(horizontal()).append('\n');
        banner.append(centered("DrateNo v" + version));
        // The description line appears only when the description is non-null and non-empty.
        if (description != null && !description.isEmpty()) {
            banner.append('\n').append(centered(truncate(description, WIDTH)));
        }
        banner.append('\n').append(horizontal()).append('\n');
        banner.append(row("Menus loaded", String.valueOf(menuCount))).append('\n');
        banner.append(row("Menu commands", String.valueOf(commandCount))).append('\n');
        banner.append(row("Dialogs", dialogStatus)).append('\n');
        banner.append(row("PlaceholderAPI", papi ? "Connected" : "Not installed")).append('\n');
        String customItems = plugin.getCustomItemRegistry().getEnabledSummary();
        // A null summary is shown as "None detected".
        banner.append(row("Custom items", customItems != null ? customItems : "None detected")).append('\n');
        // Version strings are cut to 26 characters to keep the value column inside the row.
        banner.append(row("Server", truncate(serverVersion, 26))).append('\n');
        banner.append(row("Java", truncate(javaVersion, 26))).append('\n');
        banner.append(horizontal()).append('\n');
        banner.append(centered("Enabled successfully  |  /drateno list")).append('\n');
        banner.append(horizontal());

        plugin.getLogger().info(banner.toString());
    }

    private static String horizontal() {
        return '+' + repeat('-', WIDTH) + '+';
    }

    private static String row(String label, String value) {
        label = truncate(label, 26);
        value = truncate(value, 26);
        // For "Menus loaded" (12 characters) and "5", gap = 52 - 12 - 1 - 2 = 37, so the row is 2
        // + 12 + 37 + 1 + 2 = 54 characters, matching horizontal(). When label and value together
        // pass 49 characters, the gap stays at 1 and the row grows wider.
        int gap = WIDTH - label.length() - value.length() - 2;
        if (gap < 1) {
            gap = 1;
        }
        return "| " + label + repeat(' ', gap) + value + " |";
    }

    private static String centered(String text) {
        text = truncate(text, WIDTH);
        // Any odd leftover space goes to the right. An 11-character text gets leftPad (52 - 11) /
        // 2 = 20 and rightPad 21.
        int leftPad = (WIDTH - text.length()) / 2;
        int rightPad = WIDTH - text.length() - leftPad;
        return '|' + repeat(' ', leftPad) + text + repeat(' ', rightPad) + '|';
    }

    /**
     * Null becomes "". Text longer than max keeps max - 3 characters plus "...", so
     * truncate("abcdefgh", 6) gives "abc...". When max is 3 or less, the text is cut without an
     * ellipsis.
     */
    private static String truncate(String input, int max) {
        if (input == null) {
            return "";
        }
        if (input.length() <= max) {
            return input;
        }
        if (max <= 3) {
            return input.substring(0, max);
        }
        return input.substring(0, max - 3) + "...";
    }

    private static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
