/*
 * Stores per-player values in one YAML file per player UUID, under a path built from scope, menu
 * id and key. Loaded files are cached per UUID and written back on each persistent set or reset,
 * on unload and by saveAll. Values whose menu definition marks them non-persistent sit in a
 * separate in-memory map that get checks before the file. SESSION scope is never stored: reads
 * return the default and writes are ignored.
 */
package com.drateno.data;

import com.drateno.DrateNoPlugin;
import com.drateno.menu.MenuDefinition;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class PlayerDataStore {

    private final DrateNoPlugin plugin;
    /**
     * Loaded YAML per player, filled lazily by getConfig and dropped only by unload.
     */
    private final Map<UUID, FileConfiguration> cache = new HashMap<>();
    /**
     * Non-persistent values per player, keyed by the same full path as the YAML and never written
     * to disk.
     */
    private final Map<UUID, Map<String, String>> memoryOnly = new HashMap<>();

    public PlayerDataStore(DrateNoPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Memory is checked first, so a non-persistent value shadows any saved one at the same path
     * until a persistent set or reset clears it.
     */
    public String get(Player player, String menuId, DataScope scope, String key, String defaultValue) {
        if (scope == DataScope.SESSION) {
            return defaultValue;
        }
        String memory = getMemory(player.getUniqueId(), pathFor(scope, menuId, key));
        if (memory != null) {
            return memory;
        }
        FileConfiguration config = getConfig(player.getUniqueId());
        return config.getString(pathFor(scope, menuId, key), defaultValue);
    }

    /**
     * Stored text that is not a number, e.g. "abc", yields defaultValue instead of throwing.
     */
    public double getDouble(Player player, String menuId, DataScope scope, String key, double defaultValue) {
        String raw = get(player, menuId, scope, key, String.valueOf(defaultValue));
        try {
            return Double.parseDouble(raw);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Uses the first value definition in the menu that matches both key and scope; an unknown menu
     * or no match gives fallback.
     */
    public String getDefinitionDefault(String menuId, DataScope scope, String key, String fallback) {
        MenuDefinition definition = plugin.getMenuManager().getMenu(menuId) != null
                ? plugin.getMenuManager().getMenu(menuId).getDefinition()
                : null;
        if (definition == null) {
            return fallback;
        }
        for (com.drateno.data.ValueDefinition def : definition.getValueDefinitions()) {
            if (def.getKey().equals(key) && def.getScope() == scope) {
                return def.getDefaultValue();
            }
        }
        return fallback;
    }

    /**
     * A configured default that is not numeric, such as "high", falls back to the given number.
     */
    public double getDefinitionDefaultDouble(String menuId, DataScope scope, String key, double fallback) {
        try {
            return Double.parseDouble(getDefinitionDefault(menuId, scope, key, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * With persist false the value goes to memory only and any saved file value stays underneath.
     * With persist true the memory copy is removed first so the new file value is not shadowed,
     * and then the whole player file is saved.
     */
    public void set(Player player, String menuId, DataScope scope, String key, String value, boolean persist) {
        if (scope == DataScope.SESSION) {
            return;
        }
        String path = pathFor(scope, menuId, key);
        if (!persist) {
            setMemory(player.getUniqueId(), path, value);
            return;
        }
        clearMemory(player.getUniqueId(), path);
        FileConfiguration config = getConfig(player.getUniqueId());
        config.set(path, value);
        save(player.getUniqueId());
    }

    /**
     * Whether the value is saved is taken from the menu's value definition for this key and scope.
     */
    public void set(Player player, String menuId, DataScope scope, String key, String value) {
        set(player, menuId, scope, key, value, isPersist(menuId, key, scope));
    }

    /**
     * Whole numbers are stored without a fractional part, so 5.0 is saved as "5".
     */
    public void setDouble(Player player, String menuId, DataScope scope, String key, double value) {
        set(player, menuId, scope, key, trimDouble(value));
    }

    /**
     * Removes the value from both memory and file, so the next get returns the caller's default.
     */
    public void reset(Player player, String menuId, DataScope scope, String key) {
        if (scope == DataScope.SESSION) {
            return;
        }
        String path = pathFor(scope, menuId, key);
        clearMemory(player.getUniqueId(), path);
        FileConfiguration config = getConfig(player.getUniqueId());
        config.set(path, null);
        save(player.getUniqueId());
    }

    /**
     * Saves before evicting so file changes reach disk; memory-only values are discarded.
     */
    public void unload(UUID uuid) {
        save(uuid);
        cache.remove(uuid);
        memoryOnly.remove(uuid);
    }

    public void saveAll() {
        // Iterates over an array copy of the cached UUIDs; players with only memory values and no
        // loaded file are not written.
        for (UUID uuid : cache.keySet().toArray(new UUID[0])) {
            save(uuid);
        }
    }

    /**
     * Unknown menus, and keys with no matching definition, count as persistent.
     */
    private boolean isPersist(String menuId, String key, DataScope scope) {
        MenuDefinition definition = plugin.getMenuManager().getMenu(menuId) != null
                ? plugin.getMenuManager().getMenu(menuId).getDefinition()
                : null;
        if (definition == null) {
            return true;
        }
        for (com.drateno.data.ValueDefinition def : definition.getValueDefinitions()) {
            if (def.getKey().equals(key) && def.getScope() == scope) {
                return def.isPersist();
            }
        }
        return true;
    }

    private String getMemory(UUID uuid, String path) {
        Map<String, String> map = memoryOnly.get(uuid);
        return map != null ? map.get(path) : null;
    }

    private void setMemory(UUID uuid, String path, String value) {
        memoryOnly.computeIfAbsent(uuid, k -> new HashMap<>()).put(path, value);
    }

    private void clearMemory(UUID uuid, String path) {
        Map<String, String> map = memoryOnly.get(uuid);
        if (map != null) {
            map.remove(path);
        }
    }

    /**
     * MENU paths are namespaced by menu id, e.g. menu "shop" and key "coins" give
     * menus.shop.coins; every other scope ignores menuId and gives global.coins.
     */
    private String pathFor(DataScope scope, String menuId, String key) {
        if (scope == DataScope.MENU) {
            return "menus." + menuId + "." + key;
        }
        return "global." + key;
    }

    /**
     * A missing file loads as an empty configuration, which is cached so later writes go into it.
     */
    private FileConfiguration getConfig(UUID uuid) {
        FileConfiguration existing = cache.get(uuid);
        if (existing != null) {
            return existing;
        }
        File file = fileFor(uuid);
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        cache.put(uuid, config);
        return config;
    }

    /**
     * Only players with a loaded config are written; IO failures are logged as warnings and not
     * rethrown.
     */
    private void save(UUID uuid) {
        FileConfiguration config = cache.get(uuid);
        if (config == null) {
            return;
        }
        try {
            config.save(fileFor(uuid));
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Failed to save player data for " + uuid, e);
        }
    }

    private File fileFor(UUID uuid) {
        File folder = new File(plugin.getDataFolder(), "playerdata");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, uuid + ".yml");
    }

    /**
     * Math.rint equals the value only for whole numbers, so 3.0 becomes "3" through the long cast
     * while 2.5 stays "2.5".
     */
    public static String trimDouble(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
