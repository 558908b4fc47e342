/*
 * Stand-in for org.bukkit.configuration.file.YamlConfiguration: YAML through SnakeYAML, mappings as sections in
 * file order.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setIndent(2);
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Yaml yaml = new Yaml(new Representer(options), options);
        Map<String, Object> values = toPlain(this);
        return values.isEmpty() ? "" : yaml.dump(values);
    }

    @Override
    public void loadFromString(String contents) {
        Object loaded;
        try {
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException ex) {
            // Bukkit throws the checked InvalidConfigurationException for unparsable YAML and for
            // a top level that is not a map; this stub throws IllegalArgumentException for both.
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
        map.clear();
        if (loaded == null) {
            return;
        }
        if (!(loaded instanceof Map<?, ?> top)) {
            throw new IllegalArgumentException("Top level is not a Map.");
        }
        fill(this, top);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> nested) {
                fill(section.createSection(key), nested);
            } else {
                section.set(key, entry.getValue());
            }
        }
    }

    private static Map<String, Object> toPlain(ConfigurationSection section) {
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            plain.put(entry.getKey(), toPlainValue(entry.getValue()));
        }
        return plain;
    }

    private static Object toPlainValue(Object value) {
        if (value instanceof ConfigurationSection nested) {
            return toPlain(nested);
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            for (Object element : list) {
                copy.add(toPlainValue(element));
            }
            return copy;
        }
        return value;
    }

    /** Reads the file; a missing file gives an empty configuration, an unreadable one is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException | java.nio.file.NoSuchFileException ignored) {
            // Nothing saved yet
        } catch (IOException | IllegalArgumentException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }
}
