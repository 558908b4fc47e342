/*
 * Immutable pagination settings read by MenuSession and PaginationHelper: the list slots that show
 * dynamic entries, optional previous, next and indicator controls, and the entries themselves. The
 * constructor replaces null lists with empty ones and clamps the start page to zero or above, so
 * readers can size and iterate without null checks.
 */
package com.drateno.menu;

import com.drateno.action.ActionDefinition;
import com.drateno.click.MenuClickType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class PaginationDefinition {

    /**
     * A fixed-slot button. hideWhenUnavailable lets MenuSession omit previous on the first page
     * and next on the last, while the indicator ignores the flag.
     */
    public static final class PaginationControl {

        private final int slot;
        private final ItemDisplay display;
        private final boolean hideWhenUnavailable;

        public PaginationControl(int slot, ItemDisplay display, boolean hideWhenUnavailable) {
            this.slot = slot;
            this.display = display;
            this.hideWhenUnavailable = hideWhenUnavailable;
        }

        public int getSlot() { return slot; }
        public ItemDisplay getDisplay() { return display; }
        public boolean isHideWhenUnavailable() { return hideWhenUnavailable; }
    }

    /**
     * One dynamically listed item with its own view requirement, plus actions and click
     * requirements keyed by click type. MenuSession falls back to the LEFT entries when a click
     * type has no actions.
     */
    public static final class PaginatedEntry {

        private final ItemDisplay display;
        private final Map<String, Object> viewRequirement;
        private final Map<MenuClickType, List<ActionDefinition>> actions;
        private final Map<MenuClickType, Map<String, Object>> clickRequirements;

        public PaginatedEntry(ItemDisplay display, Map<String, Object> viewRequirement,
                              Map<MenuClickType, List<ActionDefinition>> actions,
                              Map<MenuClickType, Map<String, Object>> clickRequirements) {
            this.display = display;
            this.viewRequirement = viewRequirement;
            this.actions = actions;
            // A null map becomes empty, so getClickRequirement returns null for any click type
            // that has no requirement rather than failing.
            this.clickRequirements = clickRequirements != null ? clickRequirements : Collections.emptyMap();
        }

        public ItemDisplay getDisplay() { return display; }
        public Map<String, Object> getViewRequirement() { return viewRequirement; }
        public Map<MenuClickType, List<ActionDefinition>> getActions() { return actions; }
        public Map<String, Object> getClickRequirement(MenuClickType type) {
            return clickRequirements.get(type);
        }
    }

    private final boolean enabled;
    private final int startPage;
    private final List<Integer> listSlots;
    private final PaginationControl previous;
    private final PaginationControl next;
    private final PaginationControl indicator;
    private final List<PaginatedEntry> dynamicEntries;

    public PaginationDefinition(boolean enabled, int startPage, List<Integer> listSlots,
                                PaginationControl previous, PaginationControl next,
                                PaginationControl indicator, List<PaginatedEntry> dynamicEntries) {
        this.enabled = enabled;
        // A negative start page becomes 0.
        this.startPage = Math.max(0, startPage);
        this.listSlots = listSlots != null ? listSlots : Collections.emptyList();
        this.previous = previous;
        this.next = next;
        this.indicator = indicator;
        this.dynamicEntries = dynamicEntries != null ? dynamicEntries : Collections.emptyList();
    }

    public boolean isEnabled() { return enabled; }
    public int getStartPage() { return startPage; }
    public List<Integer> getListSlots() { return listSlots; }
    public PaginationControl getPrevious() { return previous; }
    public PaginationControl getNext() { return next; }
    public PaginationControl getIndicator() { return indicator; }
    public List<PaginatedEntry> getDynamicEntries() { return dynamicEntries; }
}
