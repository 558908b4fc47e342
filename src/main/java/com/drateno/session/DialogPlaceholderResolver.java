/*
 * Resolves placeholders in dialog text for one player and dialog, using command arguments from a
 * MenuOpenContext and a private map of dialog input values. Text passes through calc tags, then
 * PlaceholderAPI, then plain replacement of %endmenus_...% argument and dialog tokens. Tokens
 * inside calc tags and numeric expressions use a separate drateno_... syntax resolved by
 * resolveToken. The input values can be swapped out through setInputValues between resolutions.
 */
package com.drateno.session;

import com.drateno.DrateNoPlugin;
import com.drateno.dialog.DialogDefinition;
import com.drateno.expression.ExpressionEngine;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.entity.Player;

public final class DialogPlaceholderResolver {

    private final DrateNoPlugin plugin;
    private final Player player;
    private final DialogDefinition dialog;
    private final MenuOpenContext context;
    private final Map<String, String> inputValues;

    public DialogPlaceholderResolver(DrateNoPlugin plugin, Player player, DialogDefinition dialog, MenuOpenContext context, Map<String, String> inputValues) {
        this.plugin = plugin;
        this.player = player;
        this.dialog = dialog;
        this.context = context;
        // The input map is copied, so later changes to the caller's map do not reach this
        // resolver. getInputValues also hands out a copy.
        this.inputValues = inputValues != null ? new HashMap<>(inputValues) : new HashMap<>();
    }

    /**
     * Null input yields "". Calc tags are evaluated before PlaceholderAPI and the internal
     * replacements run.
     */
    public String resolve(String input) {
        if (input == null) return "";
        String result = ExpressionEngine.resolveCalcTags(input, this::resolveToken);
        result = plugin.getPlaceholderAPIHook().apply(player, result);
        result = replaceInternal(result);
        return result;
    }

    /**
     * The expression gets only the internal replacements, not PlaceholderAPI. It is then rounded
     * and clamped to 1..64, for example 26.4 gives 26, 100 gives 64, and 0 or a negative value
     * gives 1. Any exception returns staticFallback.
     */
    public int resolveAmount(String expressionOrStatic, int staticFallback) {
        if (expressionOrStatic == null || expressionOrStatic.isEmpty()) {
            return staticFallback;
        }
        try {
            String expr = replaceInternal(expressionOrStatic);
            double value = ExpressionEngine.evaluateNumeric(expr, this::resolveTokenNumericString);
            int result = (int) Math.round(value);
            return Math.max(1, Math.min(64, result));
        } catch (Exception ex) {
            return staticFallback;
        }
    }

    public Function<String, String> asFunction() {
        return this::resolveToken;
    }

    private String replaceInternal(String input) {
        String result = input;
        result = replaceArgPlaceholders(result);
        result = replaceDialogPlaceholders(result);
        return result;
    }

    private String replaceArgPlaceholders(String input) {
        String result = input;
        result = result.replace("%endmenus_args%", context.getArgsJoined());
        result = result.replace("%endmenus_arg_count%", String.valueOf(context.getArgs().size()));
        // Only indexes 0 to 15 are substituted, so %endmenus_arg_16% stays as literal text. An
        // index past the argument count becomes "".
        for (int i = 0; i < 16; i++) {
            result = result.replace("%endmenus_arg_" + i + "%", context.getArg(i));
        }
        return result;
    }

    private String replaceDialogPlaceholders(String input) {
        String result = input;
        result = result.replace("%endmenus_dialog%", dialog.getId());
        result = result.replace("%endmenus_dialog_id%", dialog.getId());
        // The placeholder uses the lowercased key while matching is case-sensitive, so dialog text
        // must write the key in lowercase.
        for (Map.Entry<String, String> entry : inputValues.entrySet()) {
            String key = entry.getKey().toLowerCase(Locale.ROOT);
            String placeholder = "%endmenus_dialog_input_" + key + "%";
            result = result.replace(placeholder, entry.getValue());
        }
        return result;
    }

    private String resolveToken(String token) {
        if (token == null) return "";
        // Surrounding percent signs are stripped only when the token is longer than one character.
        if (token.length() > 1 && token.startsWith("%") && token.endsWith("%")) token = token.substring(1, token.length() - 1);
        String lower = token.toLowerCase(Locale.ROOT);
        
        if (lower.startsWith("drateno_dialog_input_")) {
            // The lookup uses the lowercased key, so only entries stored under lowercase keys are
            // found here.
            String key = lower.substring("drateno_dialog_input_".length());
            return inputValues.getOrDefault(key, "");
        }
        
        if (lower.equals("drateno_dialog") || lower.equals("drateno_dialog_id")) {
            return dialog.getId();
        }
        
        if (lower.startsWith("drateno_arg_")) {
            try {
                // A non-numeric index falls through to the re-wrapped token below. A negative or
                // out-of-range index yields "" from getArg.
                int index = Integer.parseInt(lower.substring("drateno_arg_".length()));
                return context.getArg(index);
            } catch (NumberFormatException ignored) {
            }
        }
        
        return "%" + token + "%";
    }

    /**
     * Unresolved tokens come back wrapped in percent signs and are mapped to "0", as are
     * non-numeric values; for example, a dialog id "shop" becomes "0".
     */
    private String resolveTokenNumericString(String token) {
        String result = resolveToken(token);
        if (result.startsWith("%") && result.endsWith("%")) {
            return "0";
        }
        try {
            Double.parseDouble(result);
            return result;
        } catch (NumberFormatException ex) {
            return "0";
        }
    }

    public void setInputValues(Map<String, String> values) {
        this.inputValues.clear();
        if (values != null) {
            this.inputValues.putAll(values);
        }
    }

    public Map<String, String> getInputValues() {
        return new HashMap<>(inputValues);
    }

    public MenuOpenContext getContext() {
        return context;
    }
}
