/*
 * Describes one alternative look for a menu item: an id, a priority, a view requirement map, and
 * the display and animation used for that state.
 */
package com.drateno.menu;

import java.util.Map;

public final class ItemStateDefinition {

    private final String id;
    private final int priority;
    private final Map<String, Object> viewRequirement;
    private final ItemDisplay display;
    private final ItemAnimation animation;

    /**
     * No defaults are applied here: the requirement, display and animation are stored as given and
     * may be null.
     */
    public ItemStateDefinition(String id, int priority, Map<String, Object> viewRequirement, ItemDisplay display, ItemAnimation animation) {
        this.id = id;
        this.priority = priority;
        this.viewRequirement = viewRequirement;
        this.display = display;
        this.animation = animation;
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public Map<String, Object> getViewRequirement() {
        return viewRequirement;
    }

    public ItemDisplay getDisplay() {
        return display;
    }

    public ItemAnimation getAnimation() {
        return animation;
    }
}
