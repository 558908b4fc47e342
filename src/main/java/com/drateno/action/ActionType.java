/*
 * Names the kinds of action a menu item can perform and turns configuration text into one of them.
 * fromString normalizes the text, accepts several aliases for most constants and falls back to
 * MESSAGE. warnIfUnknown repeats the same normalization afterwards, so a fallback can be told
 * apart from an explicit message type and logged.
 */
package com.drateno.action;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/**
 * Supported action types for menu items.
 */
public enum ActionType {
    MESSAGE,
    PLAYER_COMMAND,
    CONSOLE_COMMAND,
    OP_COMMAND,
    BROADCAST,
    OPEN_MENU,
    CLOSE,
    SOUND,
    GIVE_ITEM,
    TAKE_ITEM,
    REFRESH,
    CONNECT,
    TOAST,
    SET_VALUE,
    ADD_VALUE,
    SUBTRACT_VALUE,
    MULTIPLY_VALUE,
    RESET_VALUE,
    SET_SESSION_VALUE,
    NEXT_PAGE,
    PREVIOUS_PAGE,
    SET_PAGE,
    SET_INPUT_ITEM,
    GIVE_EDITED_ITEM,
    OPEN_DIALOG,
    CLOSE_DIALOG;

    /**
     * Trims, lower-cases with the root locale and turns hyphens into underscores, so " Open-Menu "
     * and "open_menu" both give OPEN_MENU. Null and any unmatched text give MESSAGE, so the result
     * is never null.
     */
    public static ActionType fromString(String input) {
        if (input == null) {
            return MESSAGE;
        }
        String normalized = input.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        return switch (normalized) {
            case "message", "msg" -> MESSAGE;
            case "player_command", "command", "player" -> PLAYER_COMMAND;
            case "console_command", "console" -> CONSOLE_COMMAND;
            case "op_command", "op" -> OP_COMMAND;
            case "broadcast" -> BROADCAST;
            case "open_menu", "menu", "open" -> OPEN_MENU;
            case "close" -> CLOSE;
            case "sound", "playsound" -> SOUND;
            case "give_item", "give" -> GIVE_ITEM;
            case "take_item", "take" -> TAKE_ITEM;
            case "refresh", "update" -> REFRESH;
            case "connect", "server" -> CONNECT;
            case "toast", "advancement" -> TOAST;
            case "set_value", "set_data", "set" -> SET_VALUE;
            case "add_value", "add_data", "add" -> ADD_VALUE;
            case "subtract_value", "subtract", "remove_value" -> SUBTRACT_VALUE;
            case "multiply_value", "multiply" -> MULTIPLY_VALUE;
            case "reset_value", "reset_data", "reset" -> RESET_VALUE;
            case "set_session_value", "set_session", "session_set" -> SET_SESSION_VALUE;
            case "next_page", "page_next" -> NEXT_PAGE;
            case "previous_page", "page_previous", "prev_page" -> PREVIOUS_PAGE;
            case "set_page", "page_set" -> SET_PAGE;
            case "set_input_item", "set_input", "edit_input" -> SET_INPUT_ITEM;
            case "give_edited_item", "give_edited", "give_output" -> GIVE_EDITED_ITEM;
            case "open_dialog", "dialog" -> OPEN_DIALOG;
            case "close_dialog" -> CLOSE_DIALOG;
            default -> MESSAGE;
        };
    }

    /**
     * Warns when an unknown action type string was provided.
     */
    public static void warnIfUnknown(Plugin plugin, String raw, ActionType resolved) {
        // Without a plugin there is nowhere to log, and blank text is not reported.
        if (plugin == null || raw == null || raw.trim().isEmpty()) {
            return;
        }
        // This must stay identical to the normalization in fromString, or valid aliases would be
        // reported as unknown.
        String normalized = raw.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        // MESSAGE is also the fallback, so a MESSAGE result counts as unknown only when the text
        // was not one of MESSAGE's own aliases. For example, "foo" resolves to MESSAGE and is
        // logged, while "MSG" is not.
        if (resolved == MESSAGE && !normalized.equals("message") && !normalized.equals("msg")) {
            plugin.getLogger().warning("Unknown action type '" + raw + "' — using MESSAGE.");
        }
    }
}
