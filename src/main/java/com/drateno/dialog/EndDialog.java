/*
 * Wraps one DialogDefinition and takes its id from it; DialogManager lowercases that id when
 * registering.
 */
package com.drateno.dialog;

public final class EndDialog {

    private final DialogDefinition definition;

    public EndDialog(DialogDefinition definition) {
        this.definition = definition;
    }

    public String getId() {
        return definition.getId();
    }

    public DialogDefinition getDefinition() {
        return definition;
    }
}
