/*
 * Stand-in for Paper's io.papermc.paper.dialog.DialogResponseView: the input values a dialog click sent.
 */
package io.papermc.paper.dialog;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DialogResponseView {

    private final Map<String, Object> values;

    /** Values by input key: String for text and single-option inputs, Boolean, Float. */
    public DialogResponseView(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public String getText(String key) {
        return values.get(key) instanceof String text ? text : null;
    }

    public Boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean bool ? bool : null;
    }

    public Float getFloat(String key) {
        return values.get(key) instanceof Float number ? number : null;
    }
}
