/*
 * Resolves placeholders for one player's view of a menu. resolve evaluates calc tags, then applies
 * PlaceholderAPI, then runs the internal %endmenus_...% passes in order: arguments, page numbers,
 * data values, and input slots. Data values come from the menu's value definitions: session-scoped
 * ones are read from the MenuOpenContext and the rest from PlayerDataStore. Input placeholders are
 * handled only when an InputPlaceholderProvider is set. resolveTokenNumeric feeds expression
 * evaluation and returns either numeric text or "0".
 */
package com.drateno.session;

import com.drateno.DrateNoPlugin;
import com.drateno.data.DataScope;
import com.drateno.data.PlayerDataStore;
import com.drateno.data.ValueDefinition;
import com.drateno.expression.ExpressionEngine;
import com.drateno.item.ItemEditor;
import com.drateno.menu.MenuDefinition;

import java.util.Locale;
import java.util.function.Function;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class PlaceholderResolver {

    private final DrateNoPlugin plugin;
    private final Player player;
    private final MenuDefinition menu;
    private final MenuOpenContext context;
    private final int maxPage;
    private final InputPlaceholderProvider inputProvider;

    public PlaceholderResolver(DrateNoPlugin plugin, Player player, MenuDefinition menu, MenuOpenContext context, int maxPage, InputPlaceholderProvider inputProvider) {
        this.plugin = plugin;
        this.player = player;
        this.menu = menu;
        this.context = context;
        this.maxPage = maxPage;
        this.inputProvider = inputProvider;
    }

    public String resolve(String input) {
        if (input == null) return "";
        String result = ExpressionEngine.resolveCalcTags(input, this::resolveToken);
        result = plugin.getPlaceholderAPIHook().apply(player, result);
        result = replaceInternal(result);
        return result;
    }

    /**
     * Rounds and clamps the result to 1..64 like the dialog resolver does, with tokens resolved
     * numerically. Any exception returns staticFallback.
     */
    public int resolveAmount(String expressionOrStatic, int staticFallback) {
        if (expressionOrStatic == null || expressionOrStatic.isEmpty()) {
            return staticFallback;
        }
        try {
            String expr = replaceInternal(expressionOrStatic);
            double value = ExpressionEngine.evaluateNumeric(expr, this::resolveTokenNumeric);
            int result = (int) Math.round(value);
            return Math.max(1, Math.min(64, result));
        } catch (Exception ex) {
            return staticFallback;
        }
    }

    private String replaceInternal(String input) {
        String result = input;
        result = replaceArgPlaceholders(result);
        result = replacePagePlaceholders(result);
        result = replaceDataPlaceholders(result);
        result = replaceInputPlaceholders(result);
        return result;
    }

    private String replaceArgPlaceholders(String input) {
        String result = input;
        result = result.replace("%endmenus_args%", context.getArgsJoined());
        result = result.replace("%endmenus_arg_count%", String.valueOf(context.getArgs().size()));
        for (int i = 0; i < 16; i++) {
            result = result.replace("%endmenus_arg_" + i + "%", context.getArg(i));
        }
        return result;
    }

    /**
     * The page number is one-based for display. For example, currentPage 2 with maxPage 4 gives
     * page 3, index 2 and max 5. A maxPage below 0 still shows a max of 1.
     */
    private String replacePagePlaceholders(String input) {
        return input
                .replace("%endmenus_page%", String.valueOf(context.getCurrentPage() + 1))
                .replace("%endmenus_page_index%", String.valueOf(context.getCurrentPage()))
                .replace("%endmenus_page_max%", String.valueOf(Math.max(1, maxPage + 1)));
    }

    private String replaceDataPlaceholders(String input) {
        String result = input;
        PlayerDataStore store = plugin.getPlayerDataStore();
        for (ValueDefinition def : menu.getValueDefinitions()) {
            // Each definition produces a token of the form %endmenus_<scope config key>_<value
            // key>%.
            String token = "%endmenus_" + def.getScope().configKey() + "_" + def.getKey() + "%";
            String value = readValue(store, def);
            result = result.replace(token, value);
        }
        // Every session key in the context is substituted, even when no value definition declares
        // it.
        for (String key : context.getSessionValues().keySet()) {
            result = result.replace("%endmenus_session_" + key + "%", context.getSessionValue(key));
        }
        return result;
    }

    private String replaceInputPlaceholders(String input) {
        if (inputProvider == null) return input;
        String result = input;
        String reaction = inputProvider.getActiveReactionId();
        result = result.replace("%endmenus_reaction%", reaction != null ? reaction : "");
        // Each %endmenus_input_...% token runs up to the next percent sign. All occurrences of
        // that token are replaced at once, and scanning resumes after the inserted text, so the
        // replacement is never rescanned. A marker with no closing percent sign stops the loop.
        String marker = "%endmenus_input_";
        int start = 0;
        while (true) {
            int idx = result.indexOf(marker, start);
            if (idx < 0) break;
            int end = result.indexOf('%', idx + marker.length());
            if (end < 0) break;
            String token = result.substring(idx, end + 1);
            String inner = token.substring(marker.length(), token.length() - 1);
            String replacement = resolveInputToken(inner);
            result = result.replace(token, replacement);
            start = idx + replacement.length();
        }
        return result;
    }

    private String resolveInputToken(String inner) {
        // The _empty suffix is checked before any field parsing, for example "tool_empty" asks
        // isInputEmpty("tool").
        if (inner.endsWith("_empty")) {
            String slotId = inner.substring(0, inner.length() - "_empty".length());
            return inputProvider.isInputEmpty(slotId) ? "true" : "false";
        }
        // The slot is split at the first "_pdc_" when one is present, and otherwise at the last
        // underscore. For example, "main_hand_amount" gives slot "main_hand" and field "amount".
        // Likewise, "tool_pdc_ns_key_x" gives field "pdc_ns_key_x" and reads PDC namespace "ns"
        // with key "key_x". A separator at index 0, or no separator at all, yields "".
        int fieldSeparator = inner.contains("_pdc_") ? inner.indexOf("_pdc_") : inner.lastIndexOf('_');
        if (fieldSeparator <= 0) return "";
        String slotId = inner.substring(0, fieldSeparator);
        String field = inner.substring(fieldSeparator + 1).toLowerCase(Locale.ROOT);
        ItemStack stack = inputProvider.getInput(slotId);
        // A missing stack or an AIR stack yields "".
        if (field.equals("material")) {
            return stack != null && stack.getType() != Material.AIR ? stack.getType().name() : "";
        }
        if (field.equals("amount")) {
            return stack != null ? String.valueOf(stack.getAmount()) : "0";
        }
        if (field.equals("name")) {
            return ItemEditor.readDisplayName(stack);
        }
        if (field.equals("cmd") || field.equals("model")) {
            Integer cmd = ItemEditor.readCustomModelData(stack);
            return cmd != null ? String.valueOf(cmd) : "0";
        }
        if (field.startsWith("pdc")) {
            String pdcPart = field.substring(3);
            if (pdcPart.startsWith("_") && pdcPart.length() > 1) {
                String[] parts = pdcPart.substring(1).split("_", 2);
                if (parts.length == 2) {
                    return ItemEditor.readPdcString(stack, parts[0], parts[1]);
                }
            }
        }
        return "";
    }

    /**
     * For session scope, an empty session value falls back to the definition's default. Every
     * other scope is read from the store by player, menu id, scope and key.
     */
    private String readValue(PlayerDataStore store, ValueDefinition def) {
        if (def.getScope() == DataScope.SESSION) {
            String session = context.getSessionValue(def.getKey());
            return session.isEmpty() ? def.getDefaultValue() : session;
        }
        return store.get(player, menu.getId(), def.getScope(), def.getKey(), def.getDefaultValue());
    }

    public String resolveToken(String token) {
        String result = resolveTokenNumeric(token);
        return result != null ? result : "0";
    }

    public String resolveTokenNumeric(String token) {
        if (token == null) return "0";
        // %endmenus_ tokens go through the internal passes only, never through PlaceholderAPI.
        // Other tokens go to PlaceholderAPI. In both cases, empty or non-numeric text becomes "0".
        if (token.startsWith("%endmenus_") && token.endsWith("%")) {
            String internal = replaceInternal(token);
            if (isNumeric(internal)) return internal;
            return "0";
        }
        String papi = plugin.getPlaceholderAPIHook().apply(player, token);
        if (papi != null && !papi.isEmpty()) {
            return isNumeric(papi) ? papi : "0";
        }
        return "0";
    }

    /**
     * Double.parseDouble also accepts forms such as "1e3", surrounding whitespace, "NaN" and
     * "Infinity".
     */
    private boolean isNumeric(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Unlike the dialog resolver, the function returns numeric text or "0", which suits
     * RequirementChecker's expression and compare checks.
     */
    public Function<String, String> asFunction() {
        return new Function<>() {
            @Override
            public String apply(String token) {
                return resolveTokenNumeric(token);
            }
        };
    }

    public InputPlaceholderProvider getInputProvider() {
        return inputProvider;
    }
}
