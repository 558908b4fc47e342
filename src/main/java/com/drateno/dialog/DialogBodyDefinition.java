/*
 * Describes one body entry of a dialog, either a text message or an item, with a width and raw
 * item settings.
 */
package com.drateno.dialog;

import java.util.Collections;
import java.util.Map;

public final class DialogBodyDefinition {

    public enum BodyType {
        MESSAGE,
        ITEM
    }

    private final BodyType type;
    private final String text;
    private final int width;
    private final Map<String, Object> item;

    /**
     * A null item map is replaced by an empty immutable map, so getItem never returns null.
     */
    public DialogBodyDefinition(BodyType type, String text, int width, Map<String, Object> item) {
        this.type = type;
        this.text = text;
        this.width = width;
        this.item = item != null ? item : Collections.emptyMap();
    }

    public BodyType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public int getWidth() {
        return width;
    }

    public Map<String, Object> getItem() {
        return item;
    }
}
