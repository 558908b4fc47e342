/*
 * Stand-in for org.bukkit.event.inventory.ClickType.
 */
package org.bukkit.event.inventory;

/**
 * This lacks several of Bukkit's click types, such as DROP and CREATIVE.
 */
public enum ClickType {
    LEFT,
    SHIFT_LEFT,
    RIGHT,
    SHIFT_RIGHT,
    MIDDLE,
    DOUBLE_CLICK,
    NUMBER_KEY,
    UNKNOWN;

    public boolean isShiftClick() {
        return this == SHIFT_LEFT || this == SHIFT_RIGHT;
    }
}
