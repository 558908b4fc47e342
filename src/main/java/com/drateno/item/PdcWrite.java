/*
 * Holds one persistent-data write as four strings, namespace, key, type name and value, without
 * checking or parsing them; turning them into a key and typed value is left to readers of the
 * getters.
 */
package com.drateno.item;

public final class PdcWrite {

    private final String namespace;
    private final String key;
    private final String type;
    private final String value;

    public PdcWrite(String namespace, String key, String type, String value) {
        this.namespace = namespace;
        this.key = key;
        this.type = type;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
