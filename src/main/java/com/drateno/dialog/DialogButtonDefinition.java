/*
 * Describes one dialog button: its text, tooltip, width, an optional dialog to open on click and
 * the actions to run.
 */
package com.drateno.dialog;

import com.drateno.action.ActionDefinition;

import java.util.Collections;
import java.util.List;

public final class DialogButtonDefinition {

    /**
     * DialogSession indexes buttons by this id to resolve a click back to this definition.
     */
    private final String id;
    private final String text;
    private final String tooltip;
    private final int width;
    private final String openDialogId;
    private final List<ActionDefinition> actions;

    /**
     * A width of zero or less becomes 150, and null actions become an empty immutable list.
     */
    public DialogButtonDefinition(String id, String text, String tooltip, int width, String openDialogId,
                                  List<ActionDefinition> actions) {
        this.id = id;
        this.text = text;
        this.tooltip = tooltip;
        this.width = width > 0 ? width : 150;
        this.openDialogId = openDialogId;
        this.actions = actions != null ? actions : Collections.emptyList();
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getTooltip() {
        return tooltip;
    }

    public int getWidth() {
        return width;
    }

    public String getOpenDialogId() {
        return openDialogId;
    }

    public List<ActionDefinition> getActions() {
        return actions;
    }
}
