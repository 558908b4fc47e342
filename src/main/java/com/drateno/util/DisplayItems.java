/*
 * Turns an ItemDisplay into an ItemStack by running its amount expression, name, lore and two
 * extra values through a resolver, then passing the results to ItemBuilder. Both public overloads
 * adapt their resolver type into a function and an AmountResolver, so one private path serves
 * both. If the extra map has a custom-item entry, the stack comes from the plugin's custom-item
 * registry. Otherwise it is built from the display's material.
 */
package com.drateno.util;

import com.drateno.DrateNoPlugin;
import com.drateno.menu.ItemDisplay;
import com.drateno.session.DialogPlaceholderResolver;
import com.drateno.session.PlaceholderResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.inventory.ItemStack;

/**
 * Builds display ItemStacks using the appropriate placeholder resolver strategy.
 */
public final class DisplayItems {

    private DisplayItems() { }

    public static ItemStack build(DrateNoPlugin plugin, ItemDisplay display, PlaceholderResolver resolver) {
        return buildInternal(plugin, display, resolver::resolve, resolver::resolveAmount);
    }

    public static ItemStack build(DrateNoPlugin plugin, ItemDisplay display, DialogPlaceholderResolver resolver) {
        return buildInternal(plugin, display, resolver::resolve, resolver::resolveAmount);
    }

    private static ItemStack buildInternal(DrateNoPlugin plugin, ItemDisplay display,
                                           java.util.function.Function<String, String> resolve,
                                           AmountResolver resolveAmount) {
        // The static amount is passed to the resolver together with the expression. ItemBuilder
        // later clamps whichever value results to the range 1 to 64.
        int amount = display.hasDynamicAmount()
                ? resolveAmount.resolve(display.getAmountExpression(), display.getStaticAmount())
                : display.getStaticAmount();

        String name = display.getName() != null ? resolve.apply(display.getName()) : null;
        java.util.List<String> lore = new java.util.ArrayList<>();
        for (String line : display.getLore()) {
            lore.add(resolve.apply(line));
        }
        // The copy lets resolved skull-owner and custom-item values be written back without
        // changing the map held by the display itself.
        Map<String, Object> extra = new HashMap<>(display.getExtra());
        if (extra.containsKey("skull-owner")) {
            extra.put("skull-owner", resolve.apply(String.valueOf(extra.get("skull-owner"))));
        }
        if (extra.containsKey("custom-item")) {
            String customItem = resolve.apply(String.valueOf(extra.get("custom-item")));
            extra.put("custom-item", customItem);
            // buildFromReference returns null when the registry cannot create the reference, and
            // that null is returned as is, with no fallback to the display's material.
            return ItemBuilder.buildFromReference(plugin, customItem, amount, name, lore, display.isGlow(), extra);
        }
        return ItemBuilder.buildResolved(plugin, display.getMaterial(), amount, name, lore, display.isGlow(), extra);
    }

    /**
     * This gives the resolveAmount method references of both resolver types one common parameter
     * type.
     */
    private interface AmountResolver {
        int resolve(String expression, int staticAmount);
    }
}
