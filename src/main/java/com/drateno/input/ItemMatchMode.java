/*
 * Tells the matcher whether every configured rule group must pass or only one; fromString maps
 * "or" or "any" in any case to OR, and everything else, including null or blank input, to AND.
 */
package com.drateno.input;

import java.util.Locale;

public enum ItemMatchMode {
    AND,
    OR;

    public static ItemMatchMode fromString(String input) {
        if (input == null || input.trim().isEmpty()) {
            return AND;
        }
        return switch (input.trim().toLowerCase(Locale.ROOT).replace('-', '_')) {
            case "or", "any" -> OR;
            default -> AND;
        };
    }
}
