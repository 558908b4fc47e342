/*
 * Holds one output step: how the built item is delivered, which input it targets, the item edit
 * that builds it, an extra requirement map and the overflow-drop switch. OutputProcessor reads
 * these when running a list of outputs.
 */
package com.drateno.item;

import java.util.Map;

public final class OutputOperationDefinition {

    public enum Type {
        GIVE,
        SET_INPUT,
        DROP;

        public static Type fromString(String input) {
            if (input == null) {
                return GIVE;
            }
            // Input is trimmed, lower-cased and has hyphens turned into underscores, so
            // "Edit-Input" becomes "edit_input" and maps to SET_INPUT. Null or unrecognised text
            // means GIVE.
            switch (input.trim().toLowerCase().replace('-', '_')) {
                case "set_input":
                case "set-input":
                case "edit_input":
                case "edit-input":
                    return SET_INPUT;
                case "drop":
                    return DROP;
                default:
                    return GIVE;
            }
        }
    }

    private final String id;
    private final Type type;
    private final String targetInput;
    private final ItemEditDefinition itemEdit;
    private final Map<String, Object> requirement;
    /**
     * Read differently per type. For GIVE it drops whatever the inventory cannot hold. For DROP,
     * true drops the whole item on the ground and false puts it into the inventory.
     */
    private final boolean dropOverflow;

    public OutputOperationDefinition(String id, Type type, String targetInput, ItemEditDefinition itemEdit,
            Map<String, Object> requirement, boolean dropOverflow) {
        this.id = id;
        this.type = type;
        this.targetInput = targetInput;
        this.itemEdit = itemEdit;
        this.requirement = requirement;
        this.dropOverflow = dropOverflow;
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getTargetInput() {
        return targetInput;
    }

    public ItemEditDefinition getItemEdit() {
        return itemEdit;
    }

    public Map<String, Object> getRequirement() {
        return requirement;
    }

    public boolean isDropOverflow() {
        return dropOverflow;
    }
}
