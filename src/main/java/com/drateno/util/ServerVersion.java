/*
 * Reads the server's Bukkit version once into a label and three numbers, kept in static fields
 * that resetCache clears so the next call reads again, and uses them with Paper class checks to
 * decide whether dialogs are available.
 */
package com.drateno.util;

import org.bukkit.Bukkit;

/**
 * The server's Minecraft version, read once from {@link Bukkit#getBukkitVersion()} until {@link #resetCache()}.
 */
public final class ServerVersion {

    private static String versionLabel;
    private static int[] version;

    private ServerVersion() {
    }

    public static void resetCache() {
        versionLabel = null;
        version = null;
    }

    /** The version number, for example {@code 1.21.8}. */
    public static String getVersionLabel() {
        if (versionLabel == null) {
            String bukkitVersion = Bukkit.getBukkitVersion();
            int dash = bukkitVersion.indexOf('-');
            // Everything before the first dash is kept: 1.21.8-R0.1-SNAPSHOT gives 1.21.8.
            versionLabel = dash >= 0 ? bukkitVersion.substring(0, dash) : bukkitVersion;
            version = parse(versionLabel);
        }
        return versionLabel;
    }

    /** Paper 1.21.6 or newer, with the dialog API present. */
    public static boolean supportsDialogs() {
        // Called for its side effect of filling version, which isAtLeast reads and would otherwise
        // find null.
        getVersionLabel();
        if (!isAtLeast(1, 21, 6)) {
            return false;
        }
        return PaperClasses.isPaperServer() && PaperClasses.isPresent("io.papermc.paper.dialog.Dialog");
    }

    private static boolean isAtLeast(int major, int minor, int patch) {
        int[] wanted = {major, minor, patch};
        for (int i = 0; i < wanted.length; i++) {
            // Decides at the first differing part, numerically: 1.21.10 is newer than 1.21.6
            // because 10 > 6.
            if (version[i] != wanted[i]) {
                return version[i] > wanted[i];
            }
        }
        return true;
    }

    private static int[] parse(String label) {
        int[] parts = new int[3];
        String[] split = label.split("\\.");
        for (int i = 0; i < parts.length && i < split.length; i++) {
            try {
                // A part's first non-digit and all after it are cut, so "4rc" gives 4; a label
                // such as 1.21 leaves the patch at 0.
                parts[i] = Integer.parseInt(split[i].replaceAll("\\D.*", ""));
            } catch (NumberFormatException ignored) {
                // Missing part counts as 0
            }
        }
        return parts;
    }
}
