package com.drateno.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TabCompleteUtil {

    private TabCompleteUtil() {
    }

    /** The options that begin with what was typed, ignoring case. */
    public static List<String> filter(List<String> options, String typed) {
        List<String> result = new ArrayList<>();
        if (options == null) {
            return result;
        }
        String prefix = typed == null ? "" : typed.toLowerCase(Locale.ROOT);
        for (String option : options) {
            if (option != null && option.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                result.add(option);
            }
        }
        return result;
    }
}
