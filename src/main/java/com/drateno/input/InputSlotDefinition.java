/*
 * Describes one group of inventory slots that accept input: their indices, a stack cap, an
 * acceptance filter and a placeholder display. Unlike the other definitions, every argument is
 * stored as passed, including nulls.
 */
package com.drateno.input;

import com.drateno.menu.ItemDisplay;

import java.util.List;

public final class InputSlotDefinition {
    private final String id;
    private final List<Integer> slots;
    private final int maxStack;
    private final ItemMatchCriteria acceptFilter;
    private final ItemDisplay placeholder;

    public InputSlotDefinition(String id, List<Integer> slots, int maxStack, ItemMatchCriteria acceptFilter, ItemDisplay placeholder) {
        this.id = id;
        this.slots = slots;
        this.maxStack = maxStack;
        this.acceptFilter = acceptFilter;
        this.placeholder = placeholder;
    }

    public String getId() {
        return id;
    }

    public List<Integer> getSlots() {
        return slots;
    }

    public int getMaxStack() {
        return maxStack;
    }

    public ItemMatchCriteria getAcceptFilter() {
        return acceptFilter;
    }

    public ItemDisplay getPlaceholder() {
        return placeholder;
    }

    /**
     * The primary slot is the first listed index, and -1 stands for an empty list; for example,
     * slots [12, 13] give 12. A null slots list throws here, since it is not defaulted.
     */
    public int getPrimarySlot() {
        return slots.isEmpty() ? -1 : slots.get(0);
    }
}
