/*
 * Bundles the input feature's switches with its slot groups and reactions, and turns null lists
 * into empty ones so the lookups below always have a list to scan. Both lookups are linear scans
 * in list order and return null when nothing matches.
 */
package com.drateno.input;

import java.util.Collections;
import java.util.List;

public final class InputSystemDefinition {
    private final boolean enabled;
    private final boolean returnItemsOnClose;
    private final List<InputSlotDefinition> slots;
    private final List<InputReactionDefinition> reactions;

    public InputSystemDefinition(boolean enabled, boolean returnItemsOnClose, List<InputSlotDefinition> slots, List<InputReactionDefinition> reactions) {
        this.enabled = enabled;
        this.returnItemsOnClose = returnItemsOnClose;
        this.slots = slots != null ? slots : Collections.emptyList();
        this.reactions = reactions != null ? reactions : Collections.emptyList();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isReturnItemsOnClose() {
        return returnItemsOnClose;
    }

    public List<InputSlotDefinition> getSlots() {
        return slots;
    }

    public List<InputReactionDefinition> getReactions() {
        return reactions;
    }

    /**
     * The first group whose id equals the argument wins. The comparison calls equals on the stored
     * id, so a group with a null id throws here.
     */
    public InputSlotDefinition getSlotById(String id) {
        for (InputSlotDefinition slot : slots) {
            if (slot.getId().equals(id)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * When two groups list the same inventory index, the earlier group in the list wins; for
     * example, groups [10, 11] and [11] with index 11 return the first.
     */
    public InputSlotDefinition getSlotByIndex(int slotIndex) {
        for (InputSlotDefinition slot : slots) {
            if (slot.getSlots().contains(slotIndex)) {
                return slot;
            }
        }
        return null;
    }
}
