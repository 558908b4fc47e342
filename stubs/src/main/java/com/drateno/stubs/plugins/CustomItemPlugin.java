/*
 * Stand-in (not plug-in code): what the stand-ins for Oraxen, Nexo and ItemsAdder share. Each reads its items
 * from plugins/<Name>/items.yml (`id: MATERIAL` a line), builds them with the id kept in the item's persistent
 * data under <name>:id, and reads the id back from an item.
 */
package com.drateno.stubs.plugins;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class CustomItemPlugin extends JavaPlugin {

    private final Map<String, Material> items = new LinkedHashMap<>();
    private NamespacedKey idKey;

    /** The enabled plug-in of that name and type on the running server, or null. */
    static <T extends CustomItemPlugin> T enabled(String name, Class<T> type) {
        Object plugin = Bukkit.getPluginManager().getPlugin(name);
        return type.isInstance(plugin) && type.cast(plugin).isEnabled() ? type.cast(plugin) : null;
    }

    @Override
    public void onEnable() {
        idKey = new NamespacedKey(getName().toLowerCase(Locale.ROOT), "id");
        items.clear();
        File file = new File(getDataFolder(), "items.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        for (String id : config.getKeys(false)) {
            String name = config.getString(id);
            Material material = name == null ? null : Material.getMaterial(name.trim().toUpperCase(Locale.ROOT));
            if (material == null) {
                getLogger().warning("items.yml: '" + id + "' names no material: " + name);
                continue;
            }
            items.put(id, material);
        }
        getLogger().info("Loaded " + items.size() + " items from " + file.getPath());
    }

    /** Ids of the items, in file order. */
    public Map<String, Material> getItems() {
        return Collections.unmodifiableMap(items);
    }

    /** A new stack of the item with that id, or null for an unknown id. */
    public ItemStack createItem(String id) {
        Material material = id == null ? null : items.get(id);
        if (material == null) {
            return null;
        }
        // The stack carries only the material and the id in its persistent data, unlike the real
        // plug-ins, whose items also get names, models and other properties from their
        // configuration.
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        meta.getPersistentDataContainer().set(idKey, PersistentDataType.STRING, id);
        stack.setItemMeta(meta);
        return stack;
    }

    /** The id kept on the item, or null when it is none of this plug-in's items. */
    public String idOf(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        return item.getItemMeta().getPersistentDataContainer().get(idKey, PersistentDataType.STRING);
    }
}
