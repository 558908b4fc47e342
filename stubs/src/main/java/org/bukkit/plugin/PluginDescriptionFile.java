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
    private List<String> depends = List.of();
    private List<String> softDepends = List.of();
    private Map<String, Map<String, Object>> commands = Map.of();
    private List<Permission> permissions = List.of();

    /** Reads plugin.yml; throws IllegalArgumentException when name, version or main is missing. */
    public PluginDescriptionFile(InputStream stream) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        if (!(loaded instanceof Map<?, ?> map)) {
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        this.name = required(map, "name").replace(' ', '_');
        this.version = required(map, "version");
        this.main = required(map, "main");
        this.description = map.get("description") != null ? String.valueOf(map.get("description")) : null;
        this.depends = strings(map.get("depend"));
        this.softDepends = strings(map.get("softdepend"));
        this.commands = commands(map.get("commands"));
        PermissionDefault byDefault = map.get("default-permission") != null
                ? PermissionDefault.getByName(String.valueOf(map.get("default-permission")))
                : null;
        this.permissions = permissions(map.get("permissions"), byDefault);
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

    private static List<String> strings(Object raw) {
        if (raw instanceof List<?> list) {
            List<String> result = new ArrayList<>();
            list.forEach(element -> result.add(String.valueOf(element)));
            return result;
        }
        return raw == null ? List.of() : List.of(String.valueOf(raw));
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

    private static List<Permission> permissions(Object raw, PermissionDefault byDefault) {
        List<Permission> result = new ArrayList<>();
        if (raw instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                addPermission(result, String.valueOf(entry.getKey()), entry.getValue(), byDefault);
            }
        }
        return result;
    }

    private static void addPermission(List<Permission> result, String node, Object raw, PermissionDefault byDefault) {
        PermissionDefault defaultValue = byDefault;
        Map<String, Boolean> children = new LinkedHashMap<>();
        if (raw instanceof Map<?, ?> properties) {
            if (properties.get("default") != null) {
                PermissionDefault declared = PermissionDefault.getByName(String.valueOf(properties.get("default")));
                if (declared == null) {
                    throw new IllegalArgumentException("'default' of permission " + node + " is not valid");
                }
                defaultValue = declared;
            }
            Object rawChildren = properties.get("children");
            if (rawChildren instanceof List<?> list) {
                list.forEach(child -> children.put(String.valueOf(child), true));
            } else if (rawChildren instanceof Map<?, ?> childMap) {
                for (Map.Entry<?, ?> child : childMap.entrySet()) {
                    String childNode = String.valueOf(child.getKey());
                    if (child.getValue() instanceof Boolean value) {
                        children.put(childNode, value);
                    } else {
                        children.put(childNode, true);
                        addPermission(result, childNode, child.getValue(), byDefault);
                    }
                }
            }
        }
        result.add(new Permission(node, defaultValue, children));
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

    public List<String> getDepend() {
        return Collections.unmodifiableList(depends);
    }

    public List<String> getSoftDepend() {
        return Collections.unmodifiableList(softDepends);
    }

    /** Command name to its properties (description, usage, aliases, permission, permission-message). */
    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    public List<Permission> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }
}
