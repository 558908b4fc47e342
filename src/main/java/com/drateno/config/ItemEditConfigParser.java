/*
 * Reads item-editing settings, preview items and output operations from config into
 * ItemEditDefinition, PreviewItemDefinition and OutputOperationDefinition objects.
 * parseItemEditMap is the core reader. parseOutputs, parsePreviews and parseLegacyGive walk
 * sections, pick out each entry's item map and pass it to that reader, or to DisplayConfigParser
 * when an entry has no copy-from or merge-from. Section input is flattened with YamlMaps so one
 * map-based reader serves both section and list forms. All methods are static and keep no state.
 */
package com.drateno.config;

import com.drateno.item.ItemEditDefinition;
import com.drateno.item.OutputOperationDefinition;
import com.drateno.item.PdcWrite;
import com.drateno.item.PreviewItemDefinition;
import com.drateno.menu.ItemDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Parses copy-from / merge-from item editing, preview items and output operations.
 */
public final class ItemEditConfigParser {

    /**
     * Private so the utility class cannot be instantiated.
     */
    private ItemEditConfigParser() {
    }

    /**
     * A null section gives a default edit of one STONE, with every flag false and all optional
     * fields null.
     */
    public static ItemEditDefinition parseItemEdit(ConfigurationSection section) {
        if (section == null) {
            return new ItemEditDefinition(null, null, "STONE", 1, null, null, null, null,
                    false, false, false, false, false, false, false,
                    null, null, null, null, null, null, null, null);
        }
        return parseItemEditMap(YamlMaps.sectionToMap(section));
    }

    @SuppressWarnings("unchecked")
    public static ItemEditDefinition parseItemEditMap(Map<String, Object> raw) {
        if (raw == null) {
            return new ItemEditDefinition(null, null, "STONE", 1, null, null, null, null,
                    false, false, false, false, false, false, false,
                    null, null, null, null, null, null, null, null);
        }
        String copyFrom = stringOrNull(raw.get("copy-from"));
        // merge-from accepts a list or a single value; either way the result is a list of strings,
        // which is empty when the key is absent or null.
        List<String> mergeFrom = new ArrayList<>();
        if (raw.containsKey("merge-from")) {
            Object mf = raw.get("merge-from");
            if (mf instanceof List<?> list) {
                for (Object o : list) {
                    mergeFrom.add(String.valueOf(o));
                }
            } else if (mf != null) {
                mergeFrom.add(String.valueOf(mf));
            }
        }

        // material and amount stay null when their keys are absent; amount is 1 when present but
        // unparseable.
        String material = raw.containsKey("material") ? String.valueOf(raw.get("material")) : null;
        Integer amount = raw.containsKey("amount") ? parseInt(raw.get("amount"), 1) : null;
        String amountExpression = stringOrNull(raw.get("amount-expression"));

        String name = stringOrNull(raw.get("name"));
        // lore and append-lore are null unless given as lists, so a scalar lore string is ignored.
        List<String> lore = stringList(raw.get("lore"));
        List<String> appendLore = stringList(raw.get("append-lore"));

        // Each flag is false when absent; a string counts as true only if it equals "true",
        // ignoring case.
        boolean clearLore = parseBool(raw.get("clear-lore"), false);
        boolean clearEnchants = parseBool(raw.get("clear-enchants"), false);
        boolean clearPdc = parseBool(raw.get("clear-pdc"), false);
        boolean keepName = parseBool(raw.get("keep-name"), false);
        boolean keepLore = parseBool(raw.get("keep-lore"), false);
        boolean keepEnchants = parseBool(raw.get("keep-enchants"), false);
        boolean keepPdc = parseBool(raw.get("keep-pdc"), false);

        // glow has three states: null when absent, otherwise the parsed boolean.
        Boolean glow = raw.containsKey("glow") ? parseBool(raw.get("glow"), false) : null;
        Integer cmd = raw.containsKey("custom-model-data") ? parseInt(raw.get("custom-model-data"), 0) : null;

        Map<String, Integer> enchants = parseEnchants(raw.get("enchants"));
        List<PdcWrite> pdcWrites = parsePdcWrites(raw.get("pdc"));
        List<String> itemFlags = stringList(raw.get("item-flags"));

        String skullOwner = stringOrNull(raw.get("skull-owner"));
        String skullTexture = stringOrNull(raw.get("skull-texture"));

        Map<String, Object> requirement = null;
        // The requirement map is shallow-copied into a new HashMap; a value that is not a map
        // leaves it null.
        if (raw.containsKey("requirement") && raw.get("requirement") instanceof Map<?, ?> req) {
            requirement = new HashMap<>((Map<String, Object>) req);
        }

        return new ItemEditDefinition(copyFrom, mergeFrom, material, amount, amountExpression,
                name, lore, appendLore, clearLore, clearEnchants, clearPdc,
                keepName, keepLore, keepEnchants, keepPdc,
                glow, cmd, enchants, pdcWrites, itemFlags, skullOwner, skullTexture, requirement);
    }

    /**
     * Collects outputs from three forms in this order: "outputs" as a list of maps (ids "0", "1",
     * ...), "outputs" as a section (ids from its keys), and "set-input" (ids
     * "set-input-<target>"). Bukkit's getConfigurationSection returns null for a list value, so
     * the two outputs forms never both apply.
     */
    public static List<OutputOperationDefinition> parseOutputs(ConfigurationSection section) {
        List<OutputOperationDefinition> outputs = new ArrayList<>();
        if (section == null) {
            return outputs;
        }
        if (section.isList("outputs")) {
            int idx = 0;
            for (Object o : section.getList("outputs")) {
                if (o instanceof Map<?, ?> m) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) m;
                    // Non-map list items are skipped without using up an index, so [map, "x", map]
                    // gives ids "0" and "1".
                    outputs.add(parseOutputMap(String.valueOf(idx++), map));
                }
            }
        }
        ConfigurationSection outputsSection = section.getConfigurationSection("outputs");
        if (outputsSection != null) {
            for (String id : outputsSection.getKeys(false)) {
                ConfigurationSection entry = outputsSection.getConfigurationSection(id);
                if (entry != null) {
                    outputs.add(parseOutputMap(id, YamlMaps.sectionToMap(entry)));
                }
            }
        }
        ConfigurationSection setInputSection = section.getConfigurationSection("set-input");
        if (setInputSection != null) {
            for (String target : setInputSection.getKeys(false)) {
                ConfigurationSection entry = setInputSection.getConfigurationSection(target);
                // Each set-input child is wrapped as a synthetic output with type set-input, the
                // child key as its target and the child's fields as its item, so it goes through
                // the same parser as explicit outputs.
                Map<String, Object> map = new HashMap<>();
                map.put("type", "set-input");
                map.put("target", target);
                map.put("item", YamlMaps.sectionToMap(entry));
                outputs.add(parseOutputMap("set-input-" + target, map));
            }
        }
        return outputs;
    }

    /**
     * Each show-items child becomes a preview with its own id; slot and slots are combined with
     * the single slot first.
     */
    public static List<PreviewItemDefinition> parsePreviews(ConfigurationSection section) {
        List<PreviewItemDefinition> previews = new ArrayList<>();
        ConfigurationSection show = section != null ? section.getConfigurationSection("show-items") : null;
        if (show == null) {
            return previews;
        }
        for (String id : show.getKeys(false)) {
            ConfigurationSection entry = show.getConfigurationSection(id);
            if (entry == null) {
                continue;
            }
            List<Integer> slots = new ArrayList<>();
            if (entry.contains("slot")) {
                slots.add(entry.getInt("slot"));
            }
            slots.addAll(entry.getIntegerList("slots"));
            ItemEditDefinition edit;
            // Entries with copy-from or merge-from become full item edits; all others are read as
            // plain displays with no default material and then converted.
            if (entry.contains("copy-from") || entry.contains("merge-from")) {
                edit = parseItemEdit(entry);
            } else {
                ItemDisplay display = DisplayConfigParser.parseDisplay(entry, null);
                edit = ItemEditDefinition.fromDisplay(display);
            }
            previews.add(new PreviewItemDefinition(id, slots, edit));
        }
        return previews;
    }

    /**
     * Reads the give format, either as a list or as a section. Every entry becomes a GIVE
     * operation with no target and no requirement, and with drop-overflow on; list items get ids
     * "give-0", "give-1", ... and section children keep their keys.
     */
    public static List<OutputOperationDefinition> parseLegacyGive(ConfigurationSection thenSection) {
        List<OutputOperationDefinition> outputs = new ArrayList<>();
        if (thenSection == null) {
            return outputs;
        }
        if (thenSection.isList("give")) {
            int idx = 0;
            for (Object o : thenSection.getList("give")) {
                if (o instanceof Map<?, ?> m) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) m;
                    ItemEditDefinition edit;
                    if (map.containsKey("copy-from") || map.containsKey("merge-from")) {
                        edit = parseItemEditMap(map);
                    } else {
                        var display = DisplayConfigParser.parseDisplayMap(map);
                        edit = ItemEditDefinition.fromDisplay(display);
                    }
                    outputs.add(new OutputOperationDefinition("give-" + (idx++),
                            OutputOperationDefinition.Type.GIVE, null, edit, null, true));
                }
            }
        }
        ConfigurationSection give = thenSection.getConfigurationSection("give");
        if (give != null) {
            for (String id : give.getKeys(false)) {
                ConfigurationSection entry = give.getConfigurationSection(id);
                ItemEditDefinition edit;
                // A child that is not a section reaches the display branch with a null section.
                if (entry != null && (entry.contains("copy-from") || entry.contains("merge-from"))) {
                    edit = parseItemEdit(entry);
                } else {
                    var display = DisplayConfigParser.parseDisplay(entry, null);
                    edit = ItemEditDefinition.fromDisplay(display);
                }
                outputs.add(new OutputOperationDefinition(id, OutputOperationDefinition.Type.GIVE, null, edit, null, true));
            }
        }
        return outputs;
    }

    /**
     * type defaults to give and drop-overflow to true. The item is read from a nested item map
     * when present, otherwise from the output map itself, so flat entries mix output keys and item
     * keys in one map.
     */
    @SuppressWarnings("unchecked")
    private static OutputOperationDefinition parseOutputMap(String id, Map<String, Object> map) {
        OutputOperationDefinition.Type type = OutputOperationDefinition.Type.fromString(
                String.valueOf(map.getOrDefault("type", "give")));
        String target = stringOrNull(map.get("target"));
        boolean dropOverflow = parseBool(map.get("drop-overflow"), true);

        Map<String, Object> requirement = null;
        if (map.get("requirement") instanceof Map<?, ?> req) {
            requirement = new HashMap<>((Map<String, Object>) req);
        }

        ItemEditDefinition edit;
        if (map.containsKey("item") && map.get("item") instanceof Map<?, ?> item) {
            edit = parseItemEditMap((Map<String, Object>) item);
        } else {
            edit = parseItemEditMap(map);
        }

        return new OutputOperationDefinition(id, type, target, edit, requirement, dropOverflow);
    }

    @SuppressWarnings("unchecked")
    private static List<PdcWrite> parsePdcWrites(Object raw) {
        List<PdcWrite> writes = new ArrayList<>();
        if (raw == null) {
            return writes;
        }
        if (raw instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> m) {
                    writes.add(parsePdcWriteMap((Map<String, Object>) m));
                }
            }
            return writes;
        }
        if (raw instanceof Map<?, ?> outer) {
            Map<String, Object> map = (Map<String, Object>) outer;
            if (map.containsKey("namespace") || map.containsKey("key")) {
                writes.add(parsePdcWriteMap(map));
            } else {
                for (Map.Entry<String, Object> e : map.entrySet()) {
                    if (e.getValue() instanceof Map<?, ?> vm) {
                        // The entry is copied so the source map stays unchanged; the outer name
                        // fills the key only when the entry lacks one.
                        Map<String, Object> entryMap = new HashMap<>((Map<String, Object>) vm);
                        if (!entryMap.containsKey("key")) {
                            entryMap.put("key", e.getKey());
                        }
                        writes.add(parsePdcWriteMap(entryMap));
                    }
                }
            }
        }
        return writes;
    }

    /**
     * Missing fields default to namespace "drateno", key "tag", type "string" and an empty value;
     * every field is stringified.
     */
    private static PdcWrite parsePdcWriteMap(Map<String, Object> entry) {
        return new PdcWrite(
                String.valueOf(entry.getOrDefault("namespace", "drateno")),
                String.valueOf(entry.getOrDefault("key", "tag")),
                String.valueOf(entry.getOrDefault("type", "string")),
                entry.containsKey("value") ? String.valueOf(entry.get("value")) : ""
        );
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> parseEnchants(Object raw) {
        Map<String, Integer> enchants = new HashMap<>();
        if (!(raw instanceof Map<?, ?> map)) {
            return enchants;
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) map).entrySet()) {
            enchants.put(e.getKey(), parseInt(e.getValue(), 1));
        }
        return enchants;
    }

    /**
     * Returns null, not an empty list, when the value is not a list, which keeps absent distinct
     * from empty.
     */
    private static List<String> stringList(Object raw) {
        if (!(raw instanceof List<?> list)) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (Object o : list) {
            result.add(String.valueOf(o));
        }
        return result;
    }

    /**
     * Non-null values are stringified with String.valueOf; null stays null.
     */
    private static String stringOrNull(Object raw) {
        return raw != null ? String.valueOf(raw) : null;
    }

    /**
     * Numbers are truncated with intValue; text is parsed as a decimal int, and null or bad text
     * gives the fallback.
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

    /**
     * The fallback applies only to null; any other non-boolean value is parsed as text, so "yes"
     * gives false even when the fallback is true.
     */
    private static boolean parseBool(Object raw, boolean fallback) {
        if (raw instanceof Boolean b) {
            return b;
        }
        return raw != null ? Boolean.parseBoolean(String.valueOf(raw)) : fallback;
    }
}
