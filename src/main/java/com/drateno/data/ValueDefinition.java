/*
 * Describes one configured player value: its key, scope, type label, default text and whether
 * writes to it are saved to disk.
 */
package com.drateno.data;

public final class ValueDefinition {

    private final String key;
    private final DataScope scope;
    private final String type;
    private final String defaultValue;
    private final boolean persist;

    /**
     * A null type becomes "double" and a null default becomes "0", so those two getters never
     * return null.
     */
    public ValueDefinition(String key, DataScope scope, String type, String defaultValue, boolean persist) {
        this.key = key;
        this.scope = scope;
        this.type = type != null ? type : "double";
        this.defaultValue = defaultValue != null ? defaultValue : "0";
        this.persist = persist;
    }

    public String getKey() {
        return key;
    }

    public DataScope getScope() {
        return scope;
    }

    public String getType() {
        return type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isPersist() {
        return persist;
    }
}
