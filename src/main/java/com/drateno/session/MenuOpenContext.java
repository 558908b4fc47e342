/*
 * Holds per-open menu state: a copied list of arguments, a zero-based current page, and a map of
 * string session values. PlaceholderResolver and DialogPlaceholderResolver read arguments, pages
 * and session values from it.
 */
package com.drateno.session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MenuOpenContext {

    private final List<String> args;
    private final Map<String, String> sessionValues;
    private int currentPage;

    /**
     * A negative start page is clamped to 0. The argument list is copied, so the caller's list can
     * change without affecting this context.
     */
    public MenuOpenContext(List<String> args, int startPage) {
        this.args = args != null ? new ArrayList<>(args) : new ArrayList<>();
        this.sessionValues = new HashMap<>();
        this.currentPage = Math.max(0, startPage);
    }

    public List<String> getArgs() {
        return Collections.unmodifiableList(args);
    }

    /**
     * An out-of-range index yields "", so placeholders for missing arguments become empty text.
     */
    public String getArg(int index) {
        if (index >= 0 && index < args.size()) {
            return args.get(index);
        }
        return "";
    }

    public String getArgsJoined() {
        if (args.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.size(); i++) {
            if (i > 0) sb.append(' ');
            sb.append(args.get(i));
        }
        return sb.toString();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page) {
        this.currentPage = Math.max(0, page);
    }

    /**
     * The upper bound comes from the caller, and the page stays put once it reaches maxPage.
     * setCurrentPage enforces only the lower bound of 0.
     */
    public void nextPage(int maxPage) {
        if (currentPage < maxPage) {
            currentPage++;
        }
    }

    public void previousPage() {
        if (currentPage > 0) {
            currentPage--;
        }
    }

    /**
     * A missing key reads as "", the same as a stored empty string. PlaceholderResolver.readValue
     * treats both as absent and falls back to the default.
     */
    public String getSessionValue(String key) {
        return sessionValues.getOrDefault(key, "");
    }

    public void setSessionValue(String key, String value) {
        sessionValues.put(key, value);
    }

    public Map<String, String> getSessionValues() {
        return Collections.unmodifiableMap(sessionValues);
    }
}
