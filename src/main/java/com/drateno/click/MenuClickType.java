/*
 * Reduces Bukkit inventory click types to the four modes that menu slots can bind actions to, and
 * gives each mode its configuration key. Clicks that have no mode map to null, so callers must
 * handle a null result.
 */
package com.drateno.click;

import org.bukkit.event.inventory.ClickType;

/**
 * Click modes supported by item slot actions.
 */
public enum MenuClickType {
    LEFT,
    RIGHT,
    SHIFT_LEFT,
    SHIFT_RIGHT;

    /**
     * Maps Bukkit click types to menu click modes.
     */
    public static MenuClickType fromBukkit(ClickType clickType, boolean shiftClick) {
        if (clickType == null) {
            return null;
        }
        if (clickType == ClickType.MIDDLE || clickType == ClickType.UNKNOWN) {
            return null;
        }
        // Hotbar number-key clicks all have names starting with NUMBER_ and are ignored.
        if (clickType.name().startsWith("NUMBER_")) {
            return null;
        }
        // The separate shift flag decides the mode: with it, a plain LEFT becomes SHIFT_LEFT.
        // Without it, SHIFT_RIGHT falls back to RIGHT, but SHIFT_LEFT yields null.
        if (shiftClick) {
            if (clickType == ClickType.LEFT || clickType == ClickType.SHIFT_LEFT) {
                return SHIFT_LEFT;
            }
            if (clickType == ClickType.RIGHT || clickType == ClickType.SHIFT_RIGHT) {
                return SHIFT_RIGHT;
            }
            return null;
        }
        if (clickType == ClickType.LEFT) {
            return LEFT;
        }
        if (clickType == ClickType.RIGHT || clickType == ClickType.SHIFT_RIGHT) {
            return RIGHT;
        }
        return null;
    }

    /**
     * Lower-case keys, matching the enum names.
     */
    public String configKey() {
        return switch (this) {
            case LEFT -> "left";
            case RIGHT -> "right";
            case SHIFT_LEFT -> "shift_left";
            case SHIFT_RIGHT -> "shift_right";
        };
    }
}
