/*
 * Tests item stacks against ItemMatchCriteria. matches first settles empty stacks and empty
 * criteria, then checks the stack amount, then evaluates either each nested alternative or the
 * criteria itself. Evaluation builds one boolean per configured rule group (material or custom id,
 * name, custom model data, persistent data) and combines them using resolveMatchMode. Custom item
 * ids are checked only when a registry is passed, so the two-argument overloads check vanilla
 * material names alone. describeMatchFailure runs matches again and maps a failure to a short
 * reason.
 */
package com.drateno.input;

import com.drateno.hook.customitem.CustomItemReference;
import com.drateno.hook.customitem.CustomItemRegistry;
import com.drateno.hook.customitem.CustomItemSource;
import com.drateno.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class ItemMatcher {
    private ItemMatcher() {}

    public static boolean matches(ItemStack stack, ItemMatchCriteria criteria) {
        return matches(stack, criteria, null);
    }

    public static boolean matches(ItemStack stack, ItemMatchCriteria criteria, CustomItemRegistry customItems) {
        // An empty slot or AIR passes only when there is nothing to require.
        if (stack == null || stack.getType() == Material.AIR) {
            return criteria == null || criteria.isEmpty();
        }
        if (criteria == null || criteria.isEmpty()) {
            return true;
        }
        // Amount bounds are taken from the outer criteria only; matchesDimensions never reads
        // amounts, so bounds set on alternatives are ignored.
        if (!matchesAmount(stack, criteria)) {
            return false;
        }
        // With alternatives present, the outer criteria's own rule fields are skipped and the
        // first alternative that passes its own groups, under its own mode, decides.
        if (criteria.hasAnyOf()) {
            for (ItemMatchCriteria option : criteria.getAnyOf()) {
                if (matchesDimensions(stack, option, customItems)) {
                    return true;
                }
            }
            return false;
        }
        return matchesDimensions(stack, criteria, customItems);
    }

    private static boolean matchesAmount(ItemStack stack, ItemMatchCriteria criteria) {
        int amount = stack.getAmount();
        return amount >= criteria.getAmountMin() && amount <= criteria.getAmountMax();
    }

    private static boolean matchesDimensions(ItemStack stack, ItemMatchCriteria criteria, CustomItemRegistry customItems) {
        ItemMeta meta = stack.getItemMeta();
        // Only rule groups that are actually configured add an entry, so unset groups neither pass
        // nor fail the item.
        List<Boolean> dimensionResults = new ArrayList<>();

        if (hasMaterialRules(criteria)) {
            dimensionResults.add(matchesMaterialRules(stack, criteria, customItems));
        }
        if (hasNameRules(criteria)) {
            dimensionResults.add(matchesNameRules(meta, criteria));
        }
        if (hasCmdRules(criteria)) {
            dimensionResults.add(matchesCmdRules(meta, criteria));
        }
        if (!criteria.getPdcMatches().isEmpty()) {
            dimensionResults.add(matchesAllPdc(meta, criteria));
        }

        // Criteria with no rule groups, for example an alternative that only sets amounts, accept
        // any item.
        if (dimensionResults.isEmpty()) {
            return true;
        }

        // Example: materials [DIAMOND] with a model data min of 100 and no mode resolves to OR, so
        // a diamond with model data 5 still passes on the material group alone.
        ItemMatchMode mode = criteria.resolveMatchMode();
        if (mode == ItemMatchMode.OR) {
            for (Boolean result : dimensionResults) {
                if (result) {
                    return true;
                }
            }
            return false;
        }

        for (Boolean result : dimensionResults) {
            if (!result) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasMaterialRules(ItemMatchCriteria criteria) {
        return !criteria.getMaterials().isEmpty()
                || criteria.getOraxenId() != null
                || criteria.getNexoId() != null
                || criteria.getItemsAdderId() != null;
    }

    private static boolean hasNameRules(ItemMatchCriteria criteria) {
        return criteria.getNameContains() != null
                || criteria.getNameEquals() != null
                || criteria.getNameRegex() != null;
    }

    private static boolean hasCmdRules(ItemMatchCriteria criteria) {
        return criteria.getCustomModelData() != null
                || criteria.getCustomModelDataMin() != null
                || criteria.getCustomModelDataMax() != null;
    }

    private static boolean matchesMaterialRules(ItemStack stack, ItemMatchCriteria criteria, CustomItemRegistry customItems) {
        boolean found = false;
        for (String allowed : criteria.getMaterials()) {
            // Vanilla names are compared ignoring case, and again with hyphens turned into
            // underscores, so "light-blue-wool" matches LIGHT_BLUE_WOOL.
            if (stack.getType().name().equalsIgnoreCase(allowed)
                    || stack.getType().name().equalsIgnoreCase(allowed.replace('-', '_'))) {
                found = true;
                break;
            }
        }

        // Custom ids are tried in a fixed order (Oraxen, Nexo, ItemsAdder), then each materials
        // entry is parsed as a custom reference; entries that do not parse are skipped.
        if (!found && customItems != null) {
            if (criteria.getOraxenId() != null && customItems.matches(stack, CustomItemSource.ORAXEN, criteria.getOraxenId())) {
                found = true;
            }
            if (!found && criteria.getNexoId() != null && customItems.matches(stack, CustomItemSource.NEXO, criteria.getNexoId())) {
                found = true;
            }
            if (!found && criteria.getItemsAdderId() != null
                    && customItems.matches(stack, CustomItemSource.ITEMSADDER, criteria.getItemsAdderId())) {
                found = true;
            }
            if (!found) {
                for (String allowed : criteria.getMaterials()) {
                    CustomItemReference ref = CustomItemReference.parse(allowed);
                    if (ref != null && customItems.matches(stack, ref)) {
                        found = true;
                        break;
                    }
                }
            }
        }

        return found;
    }

    private static boolean matchesNameRules(ItemMeta meta, ItemMatchCriteria criteria) {
        if (meta == null) {
            return false;
        }
        // A missing display name counts as an empty string, so an equals rule of "" passes and any
        // non-empty contains rule fails. Color codes are stripped from both the name and the
        // targets before comparing, and every name rule that is set must pass.
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        String stripped = ChatColor.stripColor(displayName);

        if (criteria.getNameEquals() != null) {
            String target = ChatColor.stripColor(MessageUtil.toLegacy(criteria.getNameEquals()));
            if (!stripped.equalsIgnoreCase(target)) {
                return false;
            }
        }
        if (criteria.getNameContains() != null) {
            String target = ChatColor.stripColor(MessageUtil.toLegacy(criteria.getNameContains()));
            if (!stripped.toLowerCase(Locale.ROOT).contains(target.toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        if (criteria.getNameRegex() != null) {
            // The pattern is compiled on every call, is case-sensitive, and uses find, so matching
            // any part of the stripped name is enough.
            Pattern pattern = Pattern.compile(criteria.getNameRegex());
            return pattern.matcher(stripped).find();
        }
        return true;
    }

    private static boolean matchesCmdRules(ItemMeta meta, ItemMatchCriteria criteria) {
        // An item without model data fails this group outright. The exact value and the bounds all
        // apply when set; with min 10 and max 20, a value of 15 passes and 21 fails.
        Integer cmd = getCustomModelData(meta);
        if (cmd == null) {
            return false;
        }
        if (criteria.getCustomModelData() != null && !criteria.getCustomModelData().equals(cmd)) {
            return false;
        }
        if (criteria.getCustomModelDataMin() != null && cmd < criteria.getCustomModelDataMin()) {
            return false;
        }
        if (criteria.getCustomModelDataMax() != null && cmd > criteria.getCustomModelDataMax()) {
            return false;
        }
        return true;
    }

    private static boolean matchesAllPdc(ItemMeta meta, ItemMatchCriteria criteria) {
        if (meta == null) {
            return false;
        }
        // Every persistent data entry must match, so one failing entry fails the whole group.
        for (PdcMatch pdc : criteria.getPdcMatches()) {
            if (!matchesPdc(meta, pdc)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesPdc(ItemMeta meta, PdcMatch pdc) {
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(pdc.getNamespace(), pdc.getKey());
        // Types are read case-insensitively, and any unknown type, "string" included, falls to a
        // case-insensitive string compare.
        String type = pdc.getType().toLowerCase(Locale.ROOT);
        String expected = pdc.getValue();
        return switch (type) {
            case "int", "integer" -> {
                Integer intVal = container.get(key, PersistentDataType.INTEGER);
                if (intVal == null) {
                    yield false;
                }
                try {
                    yield intVal == Integer.parseInt(expected);
                } catch (NumberFormatException ex) {
                    yield false;
                }
            }
            case "double" -> {
                Double doubleVal = container.get(key, PersistentDataType.DOUBLE);
                if (doubleVal == null) {
                    yield false;
                }
                try {
                    // This is exact floating-point equality: "1.5" matches a stored 1.5, but a
                    // stored value that only rounds to the text does not.
                    yield doubleVal == Double.parseDouble(expected);
                } catch (NumberFormatException ex) {
                    yield false;
                }
            }
            case "byte" -> {
                Byte byteVal = container.get(key, PersistentDataType.BYTE);
                if (byteVal == null) {
                    yield false;
                }
                try {
                    yield byteVal == Byte.parseByte(expected);
                } catch (NumberFormatException ex) {
                    yield false;
                }
            }
            // The "exists" type ignores the expected value and looks for the key only as a string,
            // integer, double or byte.
            case "exists" -> container.has(key, PersistentDataType.STRING)
                    || container.has(key, PersistentDataType.INTEGER)
                    || container.has(key, PersistentDataType.DOUBLE)
                    || container.has(key, PersistentDataType.BYTE);
            default -> {
                String strVal = container.get(key, PersistentDataType.STRING);
                yield strVal != null && strVal.equalsIgnoreCase(expected);
            }
        };
    }

    private static Integer getCustomModelData(ItemMeta meta) {
        if (meta == null) {
            return null;
        }
        try {
            // Both methods are looked up by reflection on the runtime meta class. If the presence
            // check cannot be called, the getter is still tried. Any reflective failure of the
            // getter, including an exception thrown inside it, yields null and so fails the model
            // data group.
            var hasCustom = meta.getClass().getMethod("hasCustomModelData").invoke(meta);
            if (hasCustom instanceof Boolean && !((Boolean) hasCustom)) {
                return null;
            }
        } catch (ReflectiveOperationException ignored) {
            // No presence check available; fall through to the getter.
        }
        try {
            var result = meta.getClass().getMethod("getCustomModelData").invoke(meta);
            if (result instanceof Integer) {
                return (Integer) result;
            }
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
        return null;
    }

    public static String describeMatchFailure(ItemStack stack, ItemMatchCriteria criteria) {
        return describeMatchFailure(stack, criteria, null);
    }

    public static String describeMatchFailure(ItemStack stack, ItemMatchCriteria criteria, CustomItemRegistry customItems) {
        // A null result means the stack matched. Past this call the criteria cannot be null,
        // because matches accepts everything when the criteria is null.
        if (matches(stack, criteria, customItems)) {
            return null;
        }
        if (stack == null || stack.getType() == Material.AIR) {
            return "empty slot";
        }
        if (criteria.hasAnyOf()) {
            return "item does not match any accept rule";
        }
        // The reason comes from how the criteria is shaped, not from the rule that failed. For
        // example, criteria that set materials get "wrong item" even when only the amount was out
        // of range, and criteria with only a name rule get "item does not match criteria".
        if (criteria.getMaterials().isEmpty()
                && criteria.getOraxenId() == null
                && criteria.getNexoId() == null
                && criteria.getItemsAdderId() == null) {
            return "item does not match criteria";
        }
        return "wrong item";
    }
}
