/*
 * Turns the input block of a menu config into an InputSystemDefinition. parse reads the enabled
 * flag and the return-on-close option, then builds slot definitions from "slots" and reaction
 * definitions from "reactions". Both of these rely on parseCriteria and parseCriteriaMap, which
 * flatten a section to a plain map with YamlMaps and read item-matching rules from it, recursing
 * for "any" groups. Reactions hand their "then" section to ItemEditConfigParser for previews and
 * outputs, and to the supplied ActionParser for craft actions. The class holds no state: every
 * method is static and each call builds fresh lists and maps.
 */
package com.drateno.config;

import com.drateno.action.ActionDefinition;
import com.drateno.click.MenuClickType;
import com.drateno.hook.customitem.CustomItemReference;
import com.drateno.input.InputReactionDefinition;
import com.drateno.input.InputSlotDefinition;
import com.drateno.input.InputSystemDefinition;
import com.drateno.input.ItemMatchCriteria;
import com.drateno.input.ItemMatchMode;
import com.drateno.input.PdcMatch;
import com.drateno.item.OutputOperationDefinition;
import com.drateno.item.PreviewItemDefinition;
import com.drateno.menu.ItemDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Parses input configuration blocks into {@link InputSystemDefinition}.
 */
public final class InputConfigParser {

    /**
     * Private so the utility class cannot be instantiated.
     */
    private InputConfigParser() {
    }

    /**
     * A missing section, or one without enabled: true, yields a disabled system with
     * return-on-close on and null slot and reaction lists; when enabled, absent "slots" or
     * "reactions" sections give empty lists rather than null.
     */
    public static InputSystemDefinition parse(ConfigurationSection section, MenuConfigLoader.ActionParser actionParser) {
        if (section == null || !section.getBoolean("enabled", false)) {
            return new InputSystemDefinition(false, true, null, null);
        }
        boolean returnOnClose = section.getBoolean("return-items-on-close", true);
        List<InputSlotDefinition> slots = parseSlots(section.getConfigurationSection("slots"));
        List<InputReactionDefinition> reactions = parseReactions(section.getConfigurationSection("reactions"), actionParser);
        return new InputSystemDefinition(true, returnOnClose, slots, reactions);
    }

    /**
     * Each child key of "slots" becomes one slot definition with that key as its id; children that
     * are not sections are skipped.
     */
    private static List<InputSlotDefinition> parseSlots(ConfigurationSection section) {
        List<InputSlotDefinition> slots = new ArrayList<>();
        if (section == null) {
            return slots;
        }
        for (String id : section.getKeys(false)) {
            ConfigurationSection slotSection = section.getConfigurationSection(id);
            if (slotSection == null) {
                continue;
            }
            List<Integer> slotList = new ArrayList<>();
            // "slot" is added first and "slots" is appended after it, so slot: 3 with slots: [4,
            // 5] yields [3, 4, 5]; duplicates are kept as given.
            if (slotSection.contains("slot")) {
                slotList.add(slotSection.getInt("slot"));
            }
            slotList.addAll(slotSection.getIntegerList("slots"));
            int maxStack = slotSection.getInt("max-stack", 64);
            // A missing accept section becomes the empty criteria, which accepts amounts 1 to 64
            // and sets no other field.
            ItemMatchCriteria accept = parseCriteria(slotSection.getConfigurationSection("accept"));
            ItemDisplay placeholder = null;
            // The placeholder display uses gray stained glass pane as its default material;
            // without the key the placeholder stays null.
            if (slotSection.contains("placeholder")) {
                placeholder = DisplayConfigParser.parseDisplay(slotSection.getConfigurationSection("placeholder"),
                        Material.GRAY_STAINED_GLASS_PANE);
            }
            slots.add(new InputSlotDefinition(id, slotList, maxStack, accept, placeholder));
        }
        return slots;
    }

    /**
     * Builds one reaction per child section of "reactions", keyed by its id; each reaction reads
     * its match conditions from "when" and its effects from "then".
     */
    private static List<InputReactionDefinition> parseReactions(ConfigurationSection section,
            MenuConfigLoader.ActionParser actionParser) {
        List<InputReactionDefinition> reactions = new ArrayList<>();
        if (section == null) {
            return reactions;
        }
        for (String reactionId : section.getKeys(false)) {
            ConfigurationSection reaction = section.getConfigurationSection(reactionId);
            if (reaction == null) {
                continue;
            }
            int priority = reaction.getInt("priority", 0);

            // Each key under "when" names an input slot id and maps to the criteria its item must
            // meet; a key whose value is not a section gets the empty criteria.
            Map<String, ItemMatchCriteria> when = new HashMap<>();
            ConfigurationSection whenSection = reaction.getConfigurationSection("when");
            if (whenSection != null) {
                for (String inputId : whenSection.getKeys(false)) {
                    when.put(inputId, parseCriteria(whenSection.getConfigurationSection(inputId)));
                }
            }

            // These defaults stand when "then" is absent: no hidden slots, activate-slot -1,
            // nothing consumed and no craft actions.
            List<Integer> hideSlots = new ArrayList<>();
            int activateSlot = -1;
            Map<String, Integer> consume = new HashMap<>();
            Map<MenuClickType, List<ActionDefinition>> craftActions = new HashMap<>();

            ConfigurationSection then = reaction.getConfigurationSection("then");
            if (then != null) {
                // Replaces the empty default with the list read from config rather than adding to
                // it.
                hideSlots = then.getIntegerList("hide-slots");
                activateSlot = then.getInt("activate-slot", -1);
                ConfigurationSection consumeSection = then.getConfigurationSection("consume");
                if (consumeSection != null) {
                    for (String key : consumeSection.getKeys(false)) {
                        // A consume entry maps an input id to a count, which is 1 when the value
                        // is not a number.
                        consume.put(key, consumeSection.getInt(key, 1));
                    }
                }
                // Craft actions are parsed from then.on-craft by the caller-supplied parser and
                // are keyed by click type.
                craftActions = actionParser.parseActionsSection(then.getConfigurationSection("on-craft"));
            }

            // A craft-requirement directly on the reaction takes precedence; an empty map is
            // turned into null so the fallback below can test for null alone.
            Map<String, Object> craftRequirement = YamlMaps.sectionToMap(reaction.getConfigurationSection("craft-requirement"));
            if (craftRequirement.isEmpty()) {
                craftRequirement = null;
            }
            // Support craft-requirement nested under then as well.
            ConfigurationSection craftReqThen = then != null ? then.getConfigurationSection("craft-requirement") : null;
            // The requirement under then is read only when the top-level one is missing or empty;
            // if both exist, the one under then is ignored.
            if (craftRequirement == null && craftReqThen != null) {
                craftRequirement = YamlMaps.sectionToMap(craftReqThen);
                if (craftRequirement.isEmpty()) {
                    craftRequirement = null;
                }
            }

            // Both helpers receive then directly and return empty lists when it is null.
            List<PreviewItemDefinition> previews = ItemEditConfigParser.parsePreviews(then);
            List<OutputOperationDefinition> outputs = ItemEditConfigParser.parseOutputs(then);
            // Give entries are read only when the outputs and set-input forms produced nothing, so
            // the two styles are never combined for one reaction.
            if (outputs.isEmpty()) {
                outputs = ItemEditConfigParser.parseLegacyGive(then);
            }

            reactions.add(new InputReactionDefinition(reactionId, priority, when, craftRequirement, previews,
                    hideSlots, activateSlot, consume, outputs, craftActions));
        }
        return reactions;
    }

    /**
     * A null section yields the empty criteria; otherwise the section is flattened to a map, so
     * section input and nested list entries go through the same map-based reader.
     */
    public static ItemMatchCriteria parseCriteria(ConfigurationSection section) {
        if (section == null) {
            return emptyCriteria();
        }
        return parseCriteriaMap(YamlMaps.sectionToMap(section));
    }

    @SuppressWarnings("unchecked")
    public static ItemMatchCriteria parseCriteriaMap(Map<String, Object> raw) {
        // A null map gives the empty criteria, which accepts amounts 1 to 64.
        if (raw == null) {
            return emptyCriteria();
        }
        // The hyphenated keys win over the alternative spellings; unparseable values fall back, so
        // amount-min: "x" gives 1 and a missing amount-max gives 64.
        int amountMin = raw.containsKey("amount-min") ? parseInt(raw.get("amount-min"), 1)
                : raw.containsKey("min-amount") ? parseInt(raw.get("min-amount"), 1) : 1;
        int amountMax = raw.containsKey("amount-max") ? parseInt(raw.get("amount-max"), 64)
                : raw.containsKey("max-amount") ? parseInt(raw.get("max-amount"), 64) : 64;

        // When at least one usable "any" group exists, the result is an or-of-groups criteria:
        // only this level's amount bounds are kept, and every other field on this level
        // (materials, names, pdc, ids, match mode) is ignored.
        List<ItemMatchCriteria> anyOf = parseAnyGroups(raw);
        if (!anyOf.isEmpty()) {
            return new ItemMatchCriteria(null, anyOf, Collections.emptyList(), null, null, null,
                    null, null, null, amountMin, amountMax, Collections.emptyList(), null, null, null);
        }

        List<String> materials = new ArrayList<>();
        // A single material and a materials list are merged with the single value first; a
        // materials value that is not a list is ignored, and each entry is stringified.
        if (raw.containsKey("material")) {
            materials.add(String.valueOf(raw.get("material")));
        }
        if (raw.get("materials") instanceof List<?> list) {
            for (Object o : list) {
                materials.add(String.valueOf(o));
            }
        }

        String nameContains = stringOrNull(raw.get("name-contains"));
        String nameEquals = stringOrNull(raw.get("name-equals"));
        String nameRegex = stringOrNull(raw.get("name-regex"));

        // Each custom-model-data field is null when its key is absent and 0 when present but
        // unparseable, which keeps "not set" distinct from a value.
        Integer cmd = raw.containsKey("custom-model-data") ? parseInt(raw.get("custom-model-data"), 0) : null;
        Integer cmdMin = raw.containsKey("custom-model-data-min")
                ? parseInt(raw.get("custom-model-data-min"), 0) : null;
        Integer cmdMax = raw.containsKey("custom-model-data-max")
                ? parseInt(raw.get("custom-model-data-max"), 0) : null;

        List<PdcMatch> pdcMatches = parsePdcFromMap(raw.get("pdc"));

        // Explicit id keys are read first; itemsadder-id wins over its ia-id alias.
        String oraxenId = stringOrNull(raw.get("oraxen-id"));
        String nexoId = stringOrNull(raw.get("nexo-id"));
        String itemsAdderId = stringOrNull(raw.get("itemsadder-id"));
        if (itemsAdderId == null) {
            itemsAdderId = stringOrNull(raw.get("ia-id"));
        }
        // A custom-item reference only fills an id field that is still null, so explicit
        // oraxen-id, nexo-id or itemsadder-id keys take precedence over it.
        String customItem = stringOrNull(raw.get("custom-item"));
        if (customItem != null) {
            CustomItemReference ref = CustomItemReference.parse(customItem);
            if (ref != null) {
                switch (ref.getSource()) {
                    case ORAXEN -> { if (oraxenId == null) oraxenId = ref.getId(); }
                    case NEXO -> { if (nexoId == null) nexoId = ref.getId(); }
                    case ITEMSADDER -> { if (itemsAdderId == null) itemsAdderId = ref.getId(); }
                    default -> { }
                }
            }
        }
        // Custom item references in the materials list are routed to the typed id fields
        List<String> vanillaMaterials = new ArrayList<>();
        // Entries that CustomItemReference does not parse stay as vanilla material names. Parsed
        // ones fill the matching id only if it is still unset, so with two references from the
        // same source the first listed wins. A reference from a source with no case here is
        // dropped from both.
        for (String mat : materials) {
            CustomItemReference ref = CustomItemReference.parse(mat);
            if (ref == null) {
                vanillaMaterials.add(mat);
                continue;
            }
            switch (ref.getSource()) {
                case ORAXEN -> { if (oraxenId == null) oraxenId = ref.getId(); }
                case NEXO -> { if (nexoId == null) nexoId = ref.getId(); }
                case ITEMSADDER -> { if (itemsAdderId == null) itemsAdderId = ref.getId(); }
                default -> { }
            }
        }

        // The match mode is null when neither spelling of the key is present.
        ItemMatchMode matchMode = parseMatchMode(raw);

        return new ItemMatchCriteria(matchMode, Collections.emptyList(), vanillaMaterials, nameContains,
                nameEquals, nameRegex, cmd, cmdMin, cmdMax, amountMin, amountMax, pdcMatches,
                oraxenId, nexoId, itemsAdderId);
    }

    /**
     * Reads "any", or "accept-any" when "any" is absent or null, as a list of nested criteria.
     * Each map or section entry is parsed recursively and kept only if its criteria are non-empty;
     * other entry types are skipped. A value that is not a list gives no groups.
     */
    @SuppressWarnings("unchecked")
    private static List<ItemMatchCriteria> parseAnyGroups(Map<String, Object> raw) {
        Object anyRaw = raw.get("any");
        if (anyRaw == null) {
            anyRaw = raw.get("accept-any");
        }
        if (!(anyRaw instanceof List<?> list)) {
            return Collections.emptyList();
        }
        List<ItemMatchCriteria> groups = new ArrayList<>();
        for (Object o : list) {
            if (o instanceof Map<?, ?> m) {
                ItemMatchCriteria parsed = parseCriteriaMap((Map<String, Object>) m);
                if (!parsed.isEmpty()) {
                    groups.add(parsed);
                }
            } else if (o instanceof ConfigurationSection section) {
                ItemMatchCriteria parsed = parseCriteria(section);
                if (!parsed.isEmpty()) {
                    groups.add(parsed);
                }
            }
        }
        return groups;
    }

    /**
     * Accepts both match-mode and match_mode, using the hyphenated key unless its value is null;
     * if both keys are present with null values, the string "null" reaches
     * ItemMatchMode.fromString.
     */
    private static ItemMatchMode parseMatchMode(Map<String, Object> raw) {
        if (!raw.containsKey("match-mode") && !raw.containsKey("match_mode")) {
            return null;
        }
        Object v = raw.get("match-mode");
        if (v == null) {
            v = raw.get("match_mode");
        }
        return ItemMatchMode.fromString(String.valueOf(v));
    }

    /**
     * Empty criteria: no match mode, no groups, null materials and pdc list, and amounts from 1 to
     * 64.
     */
    private static ItemMatchCriteria emptyCriteria() {
        return new ItemMatchCriteria(null, Collections.emptyList(), null, null, null, null,
                null, null, null, 1, 64, null, null, null, null);
    }

    /**
     * Converts any non-null value with String.valueOf, so numbers and booleans become their text
     * form.
     */
    private static String stringOrNull(Object raw) {
        return raw != null ? String.valueOf(raw) : null;
    }

    /**
     * Numbers are truncated with intValue, so 2.9 becomes 2; other values are parsed as decimal
     * text, and null or text such as "abc" gives the fallback.
     */
    private static int parseInt(Object raw, int fallback) {
        if (raw instanceof Number n) {
            return n.intValue();
        }
        try {
            return raw != null ? Integer.parseInt(String.valueOf(raw)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<PdcMatch> parsePdcFromMap(Object pdcRaw) {
        List<PdcMatch> pdcMatches = new ArrayList<>();
        if (pdcRaw == null) {
            return pdcMatches;
        }
        if (pdcRaw instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> entry) {
                    pdcMatches.add(parsePdcMap((Map<String, Object>) entry));
                }
            }
        } else if (pdcRaw instanceof Map<?, ?> outer) {
            Map<String, Object> map = (Map<String, Object>) outer;
            if (map.containsKey("namespace") || map.containsKey("key")) {
                pdcMatches.add(parsePdcMap(map));
            } else {
                // Map keyed by pdc key -> entry map
                for (String key : map.keySet()) {
                    Object v = map.get(key);
                    if (v instanceof Map<?, ?> entry) {
                        // The entry is copied before the key is filled in so the source map is
                        // left unchanged; an explicit key inside the entry overrides the outer
                        // name.
                        Map<String, Object> entryMap = new HashMap<>((Map<String, Object>) entry);
                        if (!entryMap.containsKey("key")) {
                            entryMap.put("key", key);
                        }
                        pdcMatches.add(parsePdcMap(entryMap));
                    }
                }
            }
        }
        return pdcMatches;
    }

    /**
     * Missing fields default to namespace "drateno", key "tag", type "string" and an empty value;
     * all fields are stringified, so a YAML number value 5 becomes "5".
     */
    private static PdcMatch parsePdcMap(Map<String, Object> entry) {
        return new PdcMatch(
                String.valueOf(entry.getOrDefault("namespace", "drateno")),
                String.valueOf(entry.getOrDefault("key", "tag")),
                String.valueOf(entry.getOrDefault("type", "string")),
                entry.containsKey("value") ? String.valueOf(entry.get("value")) : ""
        );
    }
}
