/*
 * Holds one parsed action as its type, its value and a map of extra keys, and reads those keys as
 * text, whole numbers or booleans, each with a fallback for a missing or unreadable entry.
 */
package com.drateno.action;

import java.util.Collections;
import java.util.Map;

/**
 * One configured action: its type, its value and, for map-form actions, the remaining YAML keys.
 */
public final class ActionDefinition {

    private final ActionType type;
    private final String value;
    private final Map<String, Object> data;

    public ActionDefinition(ActionType type, String value, Map<String, Object> data) {
        this.type = type;
        this.value = value;
        // A null map becomes an immutable empty map, so the getters below never meet null; a given
        // map is kept as passed.
        this.data = data != null ? data : Collections.emptyMap();
    }

    public ActionType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String getString(String key, String fallback) {
        Object raw = data.get(key);
        return raw != null ? String.valueOf(raw) : fallback;
    }

    /**
     * A Number is truncated by intValue (2.9 gives 2); other values are parsed as trimmed text, so
     * " 7 " gives 7 and "7.5" gives the fallback.
     */
    public int getInt(String key, int fallback) {
        Object raw = data.get(key);
        if (raw instanceof Number number) {
            return number.intValue();
        }
        if (raw == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(String.valueOf(raw).trim());
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    /**
     * Text counts only when it reads true or false in any case; "yes" or "1" give the fallback.
     */
    public boolean getBoolean(String key, boolean fallback) {
        Object raw = data.get(key);
        if (raw instanceof Boolean bool) {
            return bool;
        }
        if (raw == null) {
            return fallback;
        }
        String text = String.valueOf(raw).trim();
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
            return Boolean.parseBoolean(text);
        }
        return fallback;
    }
}
