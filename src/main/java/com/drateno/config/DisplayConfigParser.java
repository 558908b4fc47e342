/*
 * Turns Bukkit configuration sections into menu model objects: item displays, frame animations,
 * conditional states, pagination, stored value definitions and whole menu items. parseItem builds
 * on the rest: it parses a base display, states and animation, and passes action and
 * click-requirement parsing to the supplied ActionParser. Display parsing folds any plugin item id
 * into a single "custom-item" entry of the extra map and sets the material to STONE. A null
 * section gives an empty list, null or a default object instead of parsed data, and the class
 * holds no state.
 */
package com.drateno.config;

import com.drateno.action.ActionDefinition;
import com.drateno.click.MenuClickType;
import com.drateno.data.DataScope;
import com.drateno.data.ValueDefinition;
import com.drateno.hook.customitem.CustomItemReference;
import com.drateno.menu.ItemAnimation;
import com.drateno.menu.ItemDisplay;
import com.drateno.menu.ItemStateDefinition;
import com.drateno.menu.MenuItemDefinition;
import com.drateno.menu.PaginationDefinition;
import com.drateno.menu.TitleAnimation;
import com.drateno.util.ItemBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Static-only utility; the private constructor prevents instances.
 */
public final class DisplayConfigParser {

    private DisplayConfigParser() {
    }

    public static ItemDisplay parseDisplay(ConfigurationSection section, Material fallbackMaterial) {
        if (section == null) {
            // A missing section still gives a usable display of one item of the fallback material,
            // or STONE if the fallback is also null.
            return new ItemDisplay(fallbackMaterial != null ? fallbackMaterial : Material.STONE,
                    1, null, null, null, false, null);
        }
        // When no "material" key exists, the fallback's enum name is read instead, so it passes
        // through the same parsing as configured text.
        String materialRaw = section.getString("material", fallbackMaterial != null ? fallbackMaterial.name() : "STONE");
        Map<String, Object> extra = parseExtra(section);
        applyCustomItemFields(section, extra);
        // When a custom item was found, the material text is not parsed and STONE is stored, so
        // custom items resolve through the "custom-item" entry alone.
        Material material = extra.containsKey("custom-item")
                ? Material.STONE
                : ItemBuilder.parseMaterial(materialRaw);
        // Also catches a materialRaw that only came from the fallback default, because
        // applyCustomItemFields only looks at an explicit "material" key.
        if (!extra.containsKey("custom-item") && CustomItemReference.isPluginReference(materialRaw)) {
            extra.put("custom-item", materialRaw);
            material = Material.STONE;
        }
        int amount = section.getInt("amount", 1);
        String amountExpression = section.getString("amount-expression");
        String name = section.getString("name");
        // getStringList gives an empty list, not null, when "lore" is absent.
        List<String> lore = section.getStringList("lore");
        boolean glow = section.getBoolean("glow", false);
        return new ItemDisplay(material, amount, amountExpression, name, lore, glow, extra);
    }

    /**
     * Copies only the item-meta keys named below plus the derived "custom-item". Keys not listed
     * are dropped, unlike parseDisplayMap, which keeps the whole map.
     */
    public static Map<String, Object> parseExtra(ConfigurationSection section) {
        Map<String, Object> extra = new HashMap<>();
        if (section == null) {
            return extra;
        }
        applyCustomItemFields(section, extra);
        if (section.contains("custom-model-data")) {
            extra.put("custom-model-data", section.get("custom-model-data"));
        }
        if (section.contains("skull-owner")) {
            extra.put("skull-owner", section.getString("skull-owner"));
        }
        if (section.contains("skull-texture")) {
            extra.put("skull-texture", section.getString("skull-texture"));
        }
        if (section.contains("item-flags")) {
            extra.put("item-flags", section.getStringList("item-flags"));
        }
        return extra;
    }

    /**
     * Returns null when no frames are found, so callers can treat null as no animation. Frames
     * play every interval ticks, 5 by default.
     */
    public static ItemAnimation parseAnimation(ConfigurationSection section) {
        if (section == null) {
            return null;
        }
        int interval = section.getInt("interval", 5);
        List<ItemDisplay> frames = new ArrayList<>();
        // Frames may be written as a YAML list of inline maps, handled here, or as a section of
        // named subsections, handled below. List entries that are not maps are skipped.
        if (section.isList("frames")) {
            for (Object raw : section.getList("frames")) {
                if (raw instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) raw;
                    frames.add(parseDisplayMap(map));
                }
            }
        }
        ConfigurationSection framesSection = section.getConfigurationSection("frames");
        if (framesSection != null) {
            for (String key : framesSection.getKeys(false)) {
                // Subsection frames keep the section's key order and fall back to STONE when a
                // frame has no material.
                frames.add(parseDisplay(framesSection.getConfigurationSection(key), Material.STONE));
            }
        }
        return frames.isEmpty() ? null : new ItemAnimation(interval, frames);
    }

    /**
     * Map-based version of parseDisplay for inline frame entries. The map values are raw YAML
     * objects, so each field is converted by hand.
     */
    public static ItemDisplay parseDisplayMap(Map<String, Object> map) {
        String materialRaw = String.valueOf(map.getOrDefault("material", "STONE"));
        // Unlike parseExtra, every key of the map, including material, name and lore, is copied
        // into extra.
        Map<String, Object> extra = new HashMap<>(map);
        applyCustomItemFields(map, extra);
        Material material = extra.containsKey("custom-item")
                ? Material.STONE
                : ItemBuilder.parseMaterial(materialRaw);
        if (!extra.containsKey("custom-item") && CustomItemReference.isPluginReference(materialRaw)) {
            extra.put("custom-item", materialRaw);
            material = Material.STONE;
        }
        // Integer.parseInt throws NumberFormatException for values such as "2.5" or "two". An
        // integer such as 3 becomes "3" and then 3.
        int amount = map.containsKey("amount") ? Integer.parseInt(String.valueOf(map.get("amount"))) : 1;
        String amountExpression = map.containsKey("amount-expression") ? String.valueOf(map.get("amount-expression")) : null;
        String name = map.containsKey("name") ? String.valueOf(map.get("name")) : null;
        @SuppressWarnings("unchecked")
        List<String> lore = map.containsKey("lore") ? (List<String>) map.get("lore") : null;
        // Boolean.parseBoolean is true only for "true" in any letter case, so "yes" or 1 gives
        // false.
        boolean glow = Boolean.parseBoolean(String.valueOf(map.getOrDefault("glow", false)));
        return new ItemDisplay(material, amount, amountExpression, name, lore, glow, extra);
    }

    /**
     * Each child section becomes a state named by its key, in key order. Display fields are read
     * straight from the state section, not from a nested one. Child keys that are plain values are
     * skipped.
     */
    public static List<ItemStateDefinition> parseStates(ConfigurationSection section) {
        List<ItemStateDefinition> states = new ArrayList<>();
        if (section == null) {
            return states;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection stateSection = section.getConfigurationSection(key);
            if (stateSection == null) {
                continue;
            }
            int priority = stateSection.getInt("priority", 0);
            Map<String, Object> viewRequirement = toRequirementMap(stateSection.getConfigurationSection("view-requirement"));
            ItemDisplay display = parseDisplay(stateSection, Material.STONE);
            ItemAnimation animation = parseAnimation(stateSection.getConfigurationSection("animation"));
            states.add(new ItemStateDefinition(key, priority, viewRequirement, display, animation));
        }
        return states;
    }

    /**
     * Interval defaults to 10. An empty or missing frames list gives null, not an animation with
     * no frames.
     */
    public static TitleAnimation parseTitleAnimation(ConfigurationSection section) {
        if (section == null) {
            return null;
        }
        int interval = section.getInt("interval", 10);
        List<String> frames = section.getStringList("frames");
        return frames.isEmpty() ? null : new TitleAnimation(interval, frames);
    }

    public static PaginationDefinition parsePagination(ConfigurationSection section, MenuConfigLoader.ActionParser actionParser) {
        // A missing section or enabled: false gives a disabled definition with start page 0 and
        // every list and control null.
        if (section == null || !section.getBoolean("enabled", false)) {
            return new PaginationDefinition(false, 0, null, null, null, null, null);
        }
        int startPage = section.getInt("start-page", 0);
        List<Integer> listSlots = section.getIntegerList("list-slots");
        // "content-slots" is an alternative name, read only when "list-slots" is empty or absent.
        if (listSlots.isEmpty()) {
            listSlots = section.getIntegerList("content-slots");
        }
        PaginationDefinition.PaginationControl previous = parseControl(section.getConfigurationSection("previous"), actionParser);
        PaginationDefinition.PaginationControl next = parseControl(section.getConfigurationSection("next"), actionParser);
        PaginationDefinition.PaginationControl indicator = parseControl(section.getConfigurationSection("indicator"), actionParser);
        List<PaginationDefinition.PaginatedEntry> entries = new ArrayList<>();
        ConfigurationSection entriesSection = section.getConfigurationSection("entries");
        if (entriesSection != null) {
            for (String key : entriesSection.getKeys(false)) {
                ConfigurationSection entrySection = entriesSection.getConfigurationSection(key);
                if (entrySection == null) {
                    continue;
                }
                // Each entry is a self-contained item with its own display, view requirement,
                // actions and click requirements. Entries keep the key order of the section.
                ItemDisplay display = parseDisplay(entrySection, Material.STONE);
                Map<String, Object> viewRequirement = toRequirementMap(entrySection.getConfigurationSection("view-requirement"));
                Map<MenuClickType, List<ActionDefinition>> actions = actionParser.parseActionsSection(entrySection.getConfigurationSection("actions"));
                Map<MenuClickType, Map<String, Object>> clickRequirements = actionParser.parseClickRequirements(entrySection);
                entries.add(new PaginationDefinition.PaginatedEntry(display, viewRequirement, actions, clickRequirements));
            }
        }
        return new PaginationDefinition(true, startPage, listSlots, previous, next, indicator, entries);
    }

    private static PaginationDefinition.PaginationControl parseControl(ConfigurationSection section, MenuConfigLoader.ActionParser actionParser) {
        if (section == null) {
            return null;
        }
        // Slot -1 marks a control with no configured slot. Controls fall back to ARROW when no
        // material is given and hide when unavailable unless this is set to false.
        int slot = section.getInt("slot", -1);
        ItemDisplay display = parseDisplay(section, Material.ARROW);
        boolean hide = section.getBoolean("hide-when-unavailable", true);
        return new PaginationDefinition.PaginationControl(slot, display, hide);
    }

    public static List<ValueDefinition> parseValueDefinitions(ConfigurationSection section) {
        List<ValueDefinition> definitions = new ArrayList<>();
        if (section == null) {
            return definitions;
        }
        // A value can be written in short form, e.g. "coins: 100", which gives a global double
        // defaulting to "100" that persists. The long form is a subsection.
        for (String key : section.getKeys(false)) {
            ConfigurationSection valueSection = section.getConfigurationSection(key);
            if (valueSection == null) {
                definitions.add(new ValueDefinition(key, DataScope.GLOBAL, "double", String.valueOf(section.get(key)), true));
                continue;
            }
            // The long form defaults to scope "global", type "double", default "0" and persist
            // true. Scope text is mapped by DataScope.fromString.
            DataScope scope = DataScope.fromString(valueSection.getString("scope", "global"));
            String type = valueSection.getString("type", "double");
            String defaultValue = valueSection.getString("default", "0");
            boolean persist = valueSection.getBoolean("persist", true);
            definitions.add(new ValueDefinition(key, scope, type, defaultValue, persist));
        }
        return definitions;
    }

    public static MenuItemDefinition parseItem(String id, ConfigurationSection section, MenuConfigLoader.ActionParser actionParser) {
        // A missing section gives an item with no slots, page -1 and a single STONE display, with
        // every optional part null.
        if (section == null) {
            ItemDisplay empty = new ItemDisplay(Material.STONE, 1, null, null, null, false, null);
            return new MenuItemDefinition(id, new ArrayList<>(), 0, -1, false, empty, null, null, null, null, null, null);
        }
        ItemDisplay baseDisplay = parseDisplay(section, Material.STONE);
        List<ItemStateDefinition> states = parseStates(section.getConfigurationSection("states"));
        ItemAnimation animation = parseAnimation(section.getConfigurationSection("animation"));
        int priority = section.getInt("priority", 0);
        int page = section.getInt("page", -1);
        boolean refreshOnClick = section.getBoolean("refresh-on-click", false);
        String clickSound = section.getString("click-sound");
        List<Integer> slots = new ArrayList<>();
        // "slot" and "slots" combine, with the single slot first: slot: 4 and slots: [5, 6] give
        // [4, 5, 6]. Duplicates are kept.
        if (section.contains("slot")) {
            slots.add(section.getInt("slot"));
        }
        slots.addAll(section.getIntegerList("slots"));
        Map<String, Object> viewRequirement = toRequirementMap(section.getConfigurationSection("view-requirement"));
        Map<MenuClickType, List<ActionDefinition>> actions = actionParser.parseActionsSection(section.getConfigurationSection("actions"));
        Map<MenuClickType, Map<String, Object>> clickRequirements = actionParser.parseClickRequirements(section);
        return new MenuItemDefinition(id, slots, priority, page, refreshOnClick, baseDisplay, states, animation,
                viewRequirement, actions, clickRequirements, clickSound);
    }

    /**
     * Returns null when absent, so "no requirement" stays distinct from an empty section.
     * Otherwise the section becomes a nested map through YamlMaps.sectionToMap.
     */
    private static Map<String, Object> toRequirementMap(ConfigurationSection section) {
        if (section == null) {
            return null;
        }
        return YamlMaps.sectionToMap(section);
    }

    /**
     * Copies only the id keys into a plain map so sections and inline maps share one precedence
     * rule in the map overload.
     */
    private static void applyCustomItemFields(ConfigurationSection section, Map<String, Object> extra) {
        if (section == null || extra == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        if (section.contains("custom-item")) {
            map.put("custom-item", section.getString("custom-item"));
        }
        if (section.contains("oraxen-id")) {
            map.put("oraxen-id", section.getString("oraxen-id"));
        }
        if (section.contains("nexo-id")) {
            map.put("nexo-id", section.getString("nexo-id"));
        }
        if (section.contains("itemsadder-id")) {
            map.put("itemsadder-id", section.getString("itemsadder-id"));
        }
        if (section.contains("ia-id")) {
            map.put("ia-id", section.getString("ia-id"));
        }
        if (section.contains("material")) {
            map.put("material", section.getString("material"));
        }
        applyCustomItemFields(map, extra);
    }

    // Sets "custom-item" from the first plugin-specific id found, unless one is already present.
    private static void applyCustomItemFields(Map<String, Object> map, Map<String, Object> extra) {
        // A "custom-item" already in extra is never overwritten, so calling this twice on the same
        // extra has no further effect.
        if (map == null || extra == null || extra.containsKey("custom-item")) {
            return;
        }
        // An explicit custom-item wins. Otherwise the order is oraxen-id, nexo-id, itemsadder-id,
        // ia-id, then material. For example, oraxen-id "ruby_sword" with nexo-id also set gives
        // "oraxen:ruby_sword".
        if (map.containsKey("custom-item")) {
            extra.put("custom-item", String.valueOf(map.get("custom-item")));
            return;
        }
        if (map.containsKey("oraxen-id")) {
            extra.put("custom-item", "oraxen:" + map.get("oraxen-id"));
            return;
        }
        if (map.containsKey("nexo-id")) {
            extra.put("custom-item", "nexo:" + map.get("nexo-id"));
            return;
        }
        if (map.containsKey("itemsadder-id")) {
            extra.put("custom-item", "itemsadder:" + map.get("itemsadder-id"));
            return;
        }
        if (map.containsKey("ia-id")) {
            extra.put("custom-item", "ia:" + map.get("ia-id"));
            return;
        }
        // Material is used last and only when CustomItemReference.isPluginReference accepts it. An
        // ordinary material name leaves extra unchanged.
        if (map.containsKey("material")) {
            String materialRaw = String.valueOf(map.get("material"));
            if (CustomItemReference.isPluginReference(materialRaw)) {
                extra.put("custom-item", materialRaw);
            }
        }
    }
}
