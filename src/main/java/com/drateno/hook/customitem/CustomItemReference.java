/*
 * Represents a custom item as a source plugin plus an id, and converts between that pair and the
 * prefixed config form such as "oraxen:sword". parse and toConfigValue round-trip, except that
 * parse also accepts "ia:" as an ItemsAdder alias, which toConfigValue writes back as
 * "itemsadder:".
 */
package com.drateno.hook.customitem;

import java.util.Locale;

public final class CustomItemReference {
    private final CustomItemSource source;
    private final String id;

    public CustomItemReference(CustomItemSource source, String id) {
        this.source = source;
        this.id = id;
    }

    public CustomItemSource getSource() {
        return source;
    }

    public String getId() {
        return id;
    }

    public String toConfigValue() {
        switch (source) {
            case ORAXEN:
                return "oraxen:" + id;
            case NEXO:
                return "nexo:" + id;
            case ITEMSADDER:
                return "itemsadder:" + id;
            default:
                return id;
        }
    }

    public static boolean isPluginReference(String raw) {
        return parse(raw) != null;
    }

    public static CustomItemReference parse(String raw) {
        if (raw == null || raw.trim().isEmpty()) return null;
        String value = raw.trim();
        int sep = value.indexOf(':');
        // sep is -1 with no colon and 0 with a leading colon, as in ":sword"; both are rejected.
        if (sep <= 0) return null;
        String prefix = value.substring(0, sep).toLowerCase(Locale.ROOT);
        // Only the first colon splits, so "itemsadder:pack:sword" yields id "pack:sword"; the
        // prefix is lowercased but the id keeps its case.
        String id = value.substring(sep + 1).trim();
        if (id.isEmpty()) return null;
        switch (prefix) {
            case "oraxen":
                return new CustomItemReference(CustomItemSource.ORAXEN, id);
            case "nexo":
                return new CustomItemReference(CustomItemSource.NEXO, id);
            case "itemsadder":
            case "ia":
                return new CustomItemReference(CustomItemSource.ITEMSADDER, id);
            default:
                return null;
        }
    }

    /**
     * For configs that give the source and id in separate fields; a blank id yields null rather
     * than a reference.
     */
    public static CustomItemReference fromField(CustomItemSource source, String id) {
        if (id == null || id.trim().isEmpty()) return null;
        return new CustomItemReference(source, id.trim());
    }
}
