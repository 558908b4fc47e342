/*
 * Holds one configured input reaction: criteria keyed by string, a requirement map, preview items,
 * slots to hide, an activation slot, per-key consume counts, output operations and actions for
 * each click type. The constructor replaces each null collection except craftRequirement with an
 * empty one, so callers can iterate them without null checks. Collections are kept as passed and
 * not copied, so later changes made by the caller show through the getters.
 */
package com.drateno.input;

import com.drateno.action.ActionDefinition;
import com.drateno.click.MenuClickType;
import com.drateno.item.OutputOperationDefinition;
import com.drateno.item.PreviewItemDefinition;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class InputReactionDefinition {
    private final String id;
    private final int priority;
    private final Map<String, ItemMatchCriteria> when;
    private final Map<String, Object> craftRequirement;
    private final List<PreviewItemDefinition> previews;
    private final List<Integer> hideSlots;
    private final int activateSlot;
    private final Map<String, Integer> consume;
    private final List<OutputOperationDefinition> outputs;
    private final Map<MenuClickType, List<ActionDefinition>> craftActions;

    public InputReactionDefinition(String id, int priority, Map<String, ItemMatchCriteria> when, Map<String, Object> craftRequirement, List<PreviewItemDefinition> previews, List<Integer> hideSlots, int activateSlot, Map<String, Integer> consume, List<OutputOperationDefinition> outputs, Map<MenuClickType, List<ActionDefinition>> craftActions) {
        this.id = id;
        this.priority = priority;
        this.when = when != null ? when : Collections.emptyMap();
        // Unlike the other collections, craftRequirement gets no empty default, so
        // getCraftRequirement can return null when none was given.
        this.craftRequirement = craftRequirement;
        this.previews = previews != null ? previews : Collections.emptyList();
        this.hideSlots = hideSlots != null ? hideSlots : Collections.emptyList();
        this.activateSlot = activateSlot;
        this.consume = consume != null ? consume : Collections.emptyMap();
        this.outputs = outputs != null ? outputs : Collections.emptyList();
        this.craftActions = craftActions != null ? craftActions : Collections.emptyMap();
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public Map<String, ItemMatchCriteria> getWhen() {
        return when;
    }

    public Map<String, Object> getCraftRequirement() {
        return craftRequirement;
    }

    public List<PreviewItemDefinition> getPreviews() {
        return previews;
    }

    public List<Integer> getHideSlots() {
        return hideSlots;
    }

    public int getActivateSlot() {
        return activateSlot;
    }

    public Map<String, Integer> getConsume() {
        return consume;
    }

    public List<OutputOperationDefinition> getOutputs() {
        return outputs;
    }

    public Map<MenuClickType, List<ActionDefinition>> getCraftActions() {
        return craftActions;
    }

    /**
     * This never throws, because the constructor turns a null outputs list into an empty one;
     * hasPreviews below relies on the same default.
     */
    public boolean hasOutputs() {
        return !outputs.isEmpty();
    }

    public boolean hasPreviews() {
        return !previews.isEmpty();
    }
}
