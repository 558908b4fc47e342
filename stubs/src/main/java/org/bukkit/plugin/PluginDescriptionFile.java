/*
 * Stand-in for org.bukkit.plugin.PluginDescriptionFile: what a plug-in's plugin.yml declares.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private String description;
    private Map<String, Map<String, Object>> commands = Map.of();
    private List<Permission> permissions = List.of();

    /** Reads plugin.yml; throws IllegalArgumentException when name, version or main is missing. */
    public PluginDescriptionFile(InputStream stream) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        if (!(loaded instanceof Map<?, ?> map)) {
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        // Bukkit throws the checked InvalidDescriptionException for these faults and also rejects
        // a name with characters other than letters, digits, spaces, underscores, dots and dashes;
        // this stub throws IllegalArgumentException without that check.
        this.name = required(map, "name").replace(' ', '_');
        this.version = required(map, "version");
        this.main = required(map, "main");
        this.description = map.get("description") != null ? String.valueOf(map.get("description")) : null;
        this.commands = commands(map.get("commands"));
        this.permissions = permissions(map.get("permissions"));
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName.replace(' ', '_');
        this.version = pluginVersion;
        this.main = mainClass;
    }

    private static String required(Map<?, ?> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            throw new IllegalArgumentException(key + " is not defined in plugin.yml");
        }
        return String.valueOf(value);
    }

    private static Map<String, Map<String, Object>> commands(Object raw) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        if (raw instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Map<String, Object> properties = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map<?, ?> values) {
                    values.forEach((key, value) -> properties.put(String.valueOf(key), value));
                }
                result.put(String.valueOf(entry.getKey()), properties);
            }
        }
        return result;
    }

    private static List<Permission> permissions(Object raw) {
        List<Permission> result = new ArrayList<>();
        if (raw instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                PermissionDefault defaultValue = null;
                if (entry.getValue() instanceof Map<?, ?> properties && properties.get("default") != null) {
                    defaultValue = PermissionDefault.getByName(String.valueOf(properties.get("default")));
                    if (defaultValue == null) {
                        // Bukkit logs and skips such a permission when its permissions are read,
                        // and also reads descriptions, children and default-permission; this stub
                        // throws from the constructor.
                        throw new IllegalArgumentException("'default' of permission " + entry.getKey() + " is not valid");
                    }
                }
                result.add(new Permission(String.valueOf(entry.getKey()), defaultValue));
            }
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    /** Command name to its properties (description, usage, aliases, permission, permission-message). */
    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    public List<Permission> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }
}
