/*
 * Stand-in for org.bukkit.ChatColor: only colour-code stripping is used.
 */
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    /**
     * Has no colour constants, unlike Bukkit's ChatColor.
     */
    ;

    private static final Pattern STRIP_COLOR = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");

    /** The text without {@code §} colour and format codes; null stays null. */
    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR.matcher(input).replaceAll("");
    }
}
