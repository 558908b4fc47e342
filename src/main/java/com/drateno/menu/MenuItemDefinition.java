/*
 * Describes one menu item: the slots it occupies, its priority and page, a base display and
 * animation, optional alternative states, a view requirement, and per-click-type actions,
 * requirements and sound. The constructor replaces null states, actions and click requirements
 * with empty collections, so per-click lookups never hit a null map.
 */
package com.drateno.menu;

import com.drateno.action.ActionDefinition;
import com.drateno.click.MenuClickType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MenuItemDefinition {

    private final String id;
    private final List<Integer> slots;
    private final int priority;
    /**
     * Stored as given, with no range check on the page here.
     */
    private final int page;
    private final boolean refreshOnClick;
    private final ItemDisplay baseDisplay;
    private final List<ItemStateDefinition> states;
    private final ItemAnimation baseAnimation;
    private final Map<String, Object> viewRequirement;
    private final Map<MenuClickType, List<ActionDefinition>> actions;
    private final Map<MenuClickType, Map<String, Object>> clickRequirements;
    private final String clickSound;

    public MenuItemDefinition(String id, List<Integer> slots, int priority, int page, boolean refreshOnClick, ItemDisplay baseDisplay, List<ItemStateDefinition> states, ItemAnimation baseAnimation, Map<String, Object> viewRequirement, Map<MenuClickType, List<ActionDefinition>> actions, Map<MenuClickType, Map<String, Object>> clickRequirements, String clickSound) {
        this.id = id;
        // Slots are kept as given and may be null, unlike states and the action maps.
        this.slots = slots;
        this.priority = priority;
        this.page = page;
        this.refreshOnClick = refreshOnClick;
        this.baseDisplay = baseDisplay;
        this.states = states != null ? states : Collections.emptyList();
        this.baseAnimation = baseAnimation;
        // May be null; it is not defaulted to an empty map.
        this.viewRequirement = viewRequirement;
        this.actions = actions != null ? actions : Collections.emptyMap();
        this.clickRequirements = clickRequirements != null ? clickRequirements : Collections.emptyMap();
        this.clickSound = clickSound;
    }

    public String getId() {
        return id;
    }

    public List<Integer> getSlots() {
        return slots;
    }

    public int getPriority() {
        return priority;
    }

    public int getPage() {
        return page;
    }

    public boolean isRefreshOnClick() {
        return refreshOnClick;
    }

    public ItemDisplay getBaseDisplay() {
        return baseDisplay;
    }

    public List<ItemStateDefinition> getStates() {
        return states;
    }

    public ItemAnimation getBaseAnimation() {
        return baseAnimation;
    }

    public Map<String, Object> getViewRequirement() {
        return viewRequirement;
    }

    public List<ActionDefinition> getActions(MenuClickType clickType) {
        // A click type with no mapping yields an empty list, so callers can iterate without a null
        // check.
        return actions.getOrDefault(clickType, Collections.emptyList());
    }

    public Map<String, Object> getClickRequirement(MenuClickType clickType) {
        // Unlike getActions, this returns null when the click type has no requirement.
        return clickRequirements.get(clickType);
    }

    public String getClickSound() {
        return clickSound;
    }
}
