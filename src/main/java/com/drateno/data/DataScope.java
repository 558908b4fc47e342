/*
 * Names the three storage scopes for player values and turns configuration text into one of them.
 */
package com.drateno.data;

public enum DataScope {
    GLOBAL,
    MENU,
    SESSION;

    public static DataScope fromString(String input) {
        // Null, blank or unknown text all fall to GLOBAL; input is trimmed and lowercased first,
        // so " Menu_Scoped " gives MENU.
        if (input == null) return GLOBAL;
        switch (input.trim().toLowerCase()) {
            case "menu":
            case "menu_scoped":
                return MENU;
            case "session":
            case "temporary":
                return SESSION;
            case "global":
            default:
                return GLOBAL;
        }
    }

    public String configKey() {
        return name().toLowerCase();
    }
}
