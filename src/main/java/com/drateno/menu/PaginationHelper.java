/*
 * Static helpers MenuSession uses to size pagination and decide whether the per-tick animation
 * timer is needed.
 */
package com.drateno.menu;

public final class PaginationHelper {

    private PaginationHelper() {
    }

    /**
     * With dynamic entries, the result is the last page index from entries over list slots. Zero
     * list slots count as one, so 3 entries give 2 instead of dividing by zero. Otherwise it is
     * the highest item page, never below 0, so negative all-pages items are ignored.
     */
    public static int computeMaxPage(MenuDefinition definition) {
        PaginationDefinition pagination = definition.getPagination();
        if (pagination.isEnabled() && !pagination.getDynamicEntries().isEmpty()) {
            int perPage = Math.max(1, pagination.getListSlots().size());
            return Math.max(0, (int) Math.ceil(pagination.getDynamicEntries().size() / (double) perPage) - 1);
        }

        int maxPage = 0;
        for (MenuItemDefinition item : definition.getItems()) {
            if (item.getPage() > maxPage) {
                maxPage = item.getPage();
            }
        }
        return maxPage;
    }

    /**
     * Returns true as soon as the title, any item base animation or any item state animation is
     * enabled.
     */
    public static boolean hasAnimations(MenuDefinition definition) {
        if (definition.getTitleAnimation() != null && definition.getTitleAnimation().isEnabled()) {
            return true;
        }
        for (MenuItemDefinition item : definition.getItems()) {
            if (item.getBaseAnimation() != null && item.getBaseAnimation().isEnabled()) {
                return true;
            }
            for (ItemStateDefinition state : item.getStates()) {
                if (state.getAnimation() != null && state.getAnimation().isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }
}
