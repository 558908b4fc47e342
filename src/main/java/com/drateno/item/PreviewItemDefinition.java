/*
 * Pairs a key and a list of inventory slots with the item edit that draws them. Null slots become
 * an empty list, so callers can loop over the slots directly.
 */
package com.drateno.item;

import java.util.Collections;
import java.util.List;

public final class PreviewItemDefinition {

    private final String key;
    private final List<Integer> slots;
    private final ItemEditDefinition itemEdit;

    public PreviewItemDefinition(String key, List<Integer> slots, ItemEditDefinition itemEdit) {
        this.key = key;
        this.slots = slots != null ? slots : Collections.emptyList();
        this.itemEdit = itemEdit;
    }

    public String getKey() {
        return key;
    }

    public List<Integer> getSlots() {
        return slots;
    }

    public ItemEditDefinition getItemEdit() {
        return itemEdit;
    }
}
