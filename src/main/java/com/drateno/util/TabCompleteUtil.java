package com.drateno.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Narrows tab-completion options to those that begin with what was typed.
 */
public final class TabCompleteUtil {

    private TabCompleteUtil() {
    }

    /** The options that begin with what was typed, ignoring case. */
    public static List<String> filter(List<String> options, String typed) {
        List<String> result = new ArrayList<>();
        String prefix = typed.toLowerCase(Locale.ROOT);
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                result.add(option);
            }
        }
        return result;
    }
}
