package com.drateno.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Turns configuration sections into plain maps for the parsers.
 */
public final class YamlMaps {

    private YamlMaps() {
    }

    /**
     * The section's keys in file order, nested sections as nested maps, lists as they are;
     * an empty map for a missing section.
     */
    public static Map<String, Object> sectionToMap(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (section == null) {
            return map;
        }
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            map.put(key, value instanceof ConfigurationSection nested ? sectionToMap(nested) : value);
        }
        return map;
    }
}
