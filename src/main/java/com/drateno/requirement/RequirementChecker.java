/*
 * Checks a player against a requirement map read from config, testing each known key in a fixed
 * order (permission, permission-not, op, expression, compare, has-item, has-input-item) and
 * returning false at the first one that fails. The shorter check and checkAndDeny overloads pass
 * null for the missing resolver or input-item map and end up in the four-argument forms.
 * Expression and compare checks substitute placeholders through the optional PlaceholderResolver
 * before evaluating. Item checks rely on ItemBuilder, InputConfigParser and ItemMatcher together
 * with the plugin's custom item registry. checkAndDeny runs check and, on failure, sends the map's
 * deny-message.
 */
package com.drateno.requirement;

import com.drateno.DrateNoPlugin;
import com.drateno.config.InputConfigParser;
import com.drateno.expression.ExpressionEngine;
import com.drateno.hook.customitem.CustomItemReference;
import com.drateno.hook.customitem.CustomItemSource;
import com.drateno.input.ItemMatchCriteria;
import com.drateno.input.ItemMatcher;
import com.drateno.session.PlaceholderResolver;
import com.drateno.util.ItemBuilder;
import com.drateno.util.MessageUtil;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class RequirementChecker {

    private final DrateNoPlugin plugin;

    public RequirementChecker(DrateNoPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean check(Player player, Map<String, Object> requirement) {
        return check(player, requirement, null);
    }

    public boolean check(Player player, Map<String, Object> requirement, PlaceholderResolver resolver) {
        return check(player, requirement, resolver, null);
    }

    /**
     * A null or empty map passes. Keys that are absent are skipped, so a map holding only unknown
     * keys also passes. A compare, has-item or has-input-item value that is not a map is ignored
     * and does not fail the check.
     */
    public boolean check(Player player, Map<String, Object> requirement, PlaceholderResolver resolver, Map<String, ItemStack> inputItems) {
        if (requirement == null || requirement.isEmpty()) {
            return true;
        }

        if (requirement.containsKey("permission")) {
            String perm = String.valueOf(requirement.get("permission"));
            if (!player.hasPermission(perm)) return false;
        }
        if (requirement.containsKey("permission-not")) {
            String perm = String.valueOf(requirement.get("permission-not"));
            if (player.hasPermission(perm)) return false;
        }
        // The op check applies only when the value parses as true. "false", or any other text,
        // means op status is not checked.
        if (requirement.containsKey("op") && Boolean.parseBoolean(String.valueOf(requirement.get("op")))) {
            if (!player.isOp()) return false;
        }
        // Placeholders in the whole string are substituted first. Any tokens left over are then
        // passed to the engine through resolver.asFunction(). With no resolver, the engine
        // receives a null function and the text is not substituted.
        if (requirement.containsKey("expression")) {
            String expression = String.valueOf(requirement.get("expression"));
            if (resolver != null) {
                expression = resolver.resolve(expression);
            }
            if (!ExpressionEngine.evaluateBoolean(expression, resolver != null ? resolver.asFunction() : null)) {
                return false;
            }
        }
        if (requirement.containsKey("compare")) {
            Object raw = requirement.get("compare");
            if (raw instanceof Map<?, ?> compareMapRaw) {
                @SuppressWarnings("unchecked")
                Map<String, Object> compareMap = (Map<String, Object>) compareMapRaw;
                String left = String.valueOf(compareMap.getOrDefault("left", "0"));
                String operator = String.valueOf(compareMap.getOrDefault("operator", ">="));
                String right = String.valueOf(compareMap.getOrDefault("right", "0"));
                if (resolver != null) {
                    left = resolver.resolve(left);
                    right = resolver.resolve(right);
                }
                // The operands are joined into one expression, for example left "%x%" resolving to
                // "5", the default operator ">=" and the default right "0" give "5 >= 0".
                String expr = left + " " + operator + " " + right;
                if (!ExpressionEngine.evaluateBoolean(expr, resolver != null ? resolver.asFunction() : null)) {
                    return false;
                }
            }
        }
        if (requirement.containsKey("has-item")) {
            Object raw = requirement.get("has-item");
            if (raw instanceof Map<?, ?> itemMapRaw) {
                @SuppressWarnings("unchecked")
                Map<String, Object> itemMap = (Map<String, Object>) itemMapRaw;
                // The amount defaults to 1. A value that does not parse as an integer leaves it at
                // 1 and raises no error.
                int amount = 1;
                if (itemMap.containsKey("amount")) {
                    try {
                        amount = Integer.parseInt(String.valueOf(itemMap.get("amount")));
                    } catch (NumberFormatException ignored) {
                    }
                }
                // A custom item reference takes priority. The plain Material branch runs only when
                // no reference could be built. When none of the keys is present, that branch
                // searches for STONE.
                CustomItemReference customRef = resolveCustomItemReference(itemMap);
                if (customRef != null) {
                    int count = ItemBuilder.countMatchingItems(player, plugin.getCustomItemRegistry(), customRef, amount);
                    if (count < amount) {
                        return false;
                    }
                } else {
                    Material material = ItemBuilder.parseMaterial(String.valueOf(itemMap.getOrDefault("material", "STONE")));
                    ItemStack search = new ItemStack(material);
                    // containsAtLeast counts matching plain stacks of the material across the
                    // inventory, so the amount can be spread over several slots.
                    if (!player.getInventory().containsAtLeast(search, amount)) {
                        return false;
                    }
                }
            }
        }
        if (requirement.containsKey("has-input-item")) {
            Object raw = requirement.get("has-input-item");
            if (raw instanceof Map<?, ?> itemMapRaw) {
                @SuppressWarnings("unchecked")
                Map<String, Object> itemMap = (Map<String, Object>) itemMapRaw;
                // The slot defaults to the empty string. An explicit inputItems map takes
                // precedence over the resolver's provider, even when the slot is missing from it.
                // The item may be null, and ItemMatcher decides the result in that case.
                String slotId = String.valueOf(itemMap.getOrDefault("slot", ""));
                ItemStack item = null;
                if (inputItems != null) {
                    item = inputItems.get(slotId);
                } else if (resolver != null && resolver.getInputProvider() != null) {
                    item = resolver.getInputProvider().getInput(slotId);
                }
                ItemMatchCriteria criteria = InputConfigParser.parseCriteriaMap(itemMap);
                if (!ItemMatcher.matches(item, criteria, plugin.getCustomItemRegistry())) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean checkAndDeny(Player player, Map<String, Object> requirement) {
        return checkAndDeny(player, requirement, null);
    }

    public boolean checkAndDeny(Player player, Map<String, Object> requirement, PlaceholderResolver resolver) {
        return checkAndDeny(player, requirement, resolver, null);
    }

    /**
     * On success, no message is sent. On failure, the deny-message is resolved through the
     * resolver when one is given, and otherwise only through the PlaceholderAPI hook. The method
     * returns false whether or not a message exists.
     */
    public boolean checkAndDeny(Player player, Map<String, Object> requirement, PlaceholderResolver resolver, Map<String, ItemStack> inputItems) {
        if (check(player, requirement, resolver, inputItems)) {
            return true;
        }
        if (requirement != null && requirement.containsKey("deny-message")) {
            String message = String.valueOf(requirement.get("deny-message"));
            message = resolver != null
                    ? resolver.resolve(message)
                    : plugin.getPlaceholderAPIHook().apply(player, message);
            MessageUtil.sendRaw(player, message);
        }
        return false;
    }

    /**
     * Keys are tried in the order custom-item, oraxen-id, nexo-id, itemsadder-id, ia-id, material,
     * and the first key present wins even if later keys are also set. ia-id maps to the same
     * source as itemsadder-id. The method returns null when none of these keys is present.
     */
    private static CustomItemReference resolveCustomItemReference(Map<String, Object> itemMap) {
        if (itemMap.containsKey("custom-item")) {
            return CustomItemReference.parse(String.valueOf(itemMap.get("custom-item")));
        }
        if (itemMap.containsKey("oraxen-id")) {
            return CustomItemReference.fromField(CustomItemSource.ORAXEN, String.valueOf(itemMap.get("oraxen-id")));
        }
        if (itemMap.containsKey("nexo-id")) {
            return CustomItemReference.fromField(CustomItemSource.NEXO, String.valueOf(itemMap.get("nexo-id")));
        }
        if (itemMap.containsKey("itemsadder-id")) {
            return CustomItemReference.fromField(CustomItemSource.ITEMSADDER, String.valueOf(itemMap.get("itemsadder-id")));
        }
        if (itemMap.containsKey("ia-id")) {
            return CustomItemReference.fromField(CustomItemSource.ITEMSADDER, String.valueOf(itemMap.get("ia-id")));
        }
        if (itemMap.containsKey("material")) {
            return CustomItemReference.parse(String.valueOf(itemMap.get("material")));
        }
        return null;
    }
}
