/*
 * Turns YAML menu files in the plugin's menus folder into Menu objects registered with a
 * MenuManager. loadAll first walks the entries listed under "menus" in config.yml, then sweeps the
 * folder for other .yml or .yaml files. Each file passes through loadFile, which builds a
 * MenuDefinition with parseDefinition and the helper parsers. Per-menu settings fall back to
 * values from plugin.getMainConfig(), so that config must already be loaded. Every action list is
 * parsed by the one shared ActionParser. A failure in one file is logged and does not stop the
 * rest.
 */
package com.drateno.config;

import com.drateno.DrateNoPlugin;
import com.drateno.action.ActionDefinition;
import com.drateno.action.ActionType;
import com.drateno.click.MenuClickType;
import com.drateno.data.ValueDefinition;
import com.drateno.input.InputSystemDefinition;
import com.drateno.menu.InventoryBuilder;
import com.drateno.menu.Menu;
import com.drateno.menu.MenuDefinition;
import com.drateno.menu.MenuItemDefinition;
import com.drateno.menu.MenuManager;
import com.drateno.menu.PaginationDefinition;
import com.drateno.menu.TitleAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.InventoryType;

/**
 * Loads all menu files from the data folder into the {@link MenuManager}.
 */
public final class MenuConfigLoader {

    private final DrateNoPlugin plugin;
    /**
     * A single instance is created per loader, handed to the item, pagination and input parsers,
     * and exposed through getActionParser.
     */
    private final ActionParser actionParser = new ActionParser();

    public MenuConfigLoader(DrateNoPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Listed menus load first, so their keys become fallback ids; the folder sweep then adds only
     * files that neither produced a registered id nor appear in the list.
     */
    public void loadAll(MenuManager menuManager) {
        File menusFolder = new File(plugin.getDataFolder(), "menus");
        // The defaults are copied only when the folder itself is missing, so default files a user
        // deletes later are not restored.
        if (!menusFolder.exists()) {
            menusFolder.mkdirs();
            saveDefaultMenus();
        }

        ConfigurationSection menusSection = plugin.getConfig().getConfigurationSection("menus");
        Set<String> listedFiles = new HashSet<>();
        if (menusSection != null) {
            for (String key : menusSection.getKeys(false)) {
                // With no "file" key, the key plus ".yml" is used, so key "shop" maps to
                // "shop.yml". The name is recorded even for disabled entries, so the folder sweep
                // below skips them rather than loading them anyway.
                String fileName = menusSection.getString(key + ".file", key + ".yml");
                listedFiles.add(fileName);
                if (!menusSection.getBoolean(key + ".enabled", true)) continue;
                File menuFile = new File(menusFolder, fileName);
                if (!menuFile.exists()) {
                    plugin.getLogger().warning("Menu file missing: " + fileName);
                    continue;
                }
                loadFile(menuManager, menuFile, key);
            }
        }

        // listFiles returns null when the path is not a readable directory, which is why the null
        // check guards the loop.
        File[] files = menusFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".yml") || file.getName().endsWith(".yaml")) {
                    // The id is the file name without its extension; for example, "shop.yaml"
                    // becomes "shop".
                    String id = file.getName().replace(".yml", "").replace(".yaml", "");
                    // getMenu is checked against the file-derived id, so a listed entry whose file
                    // sets a different "id" does not block this file by id, only by its listed
                    // name.
                    if (menuManager.getMenu(id) == null && !listedFiles.contains(file.getName())) {
                        loadFile(menuManager, file, id);
                    }
                }
            }
        }
    }

    /**
     * A top-level "id" in the file overrides the fallback id. Disabled definitions are still fully
     * parsed but never registered. Any exception while parsing is logged as SEVERE with the file
     * name, and loading continues with the next file.
     */
    private void loadFile(MenuManager menuManager, File file, String fallbackId) {
        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            String id = yaml.getString("id", fallbackId);
            MenuDefinition definition = parseDefinition(yaml, id);
            if (definition.isEnabled()) {
                menuManager.register(new Menu(definition));
                if (plugin.getMainConfig().isDebug()) {
                    plugin.getLogger().info("Loaded menu: " + id + " from " + file.getName());
                }
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load menu " + file.getName(), e);
        }
    }

    /**
     * Menu-level keys such as type, rows, size and title come from a "menu" section, or from the
     * top level when that section is absent. Items, fill, settings, command, pagination, data and
     * input-system are always read from the top level.
     */
    private MenuDefinition parseDefinition(YamlConfiguration yaml, String id) {
        boolean enabled = yaml.getBoolean("enabled", true);
        ConfigurationSection menuSection = yaml.getConfigurationSection("menu");
        if (menuSection == null) menuSection = yaml;

        InventoryType inventoryType = parseInventoryType(menuSection.getString("type", "CHEST"));
        int rows = menuSection.getInt("rows", 3);
        // An explicit "size" wins over the size computed from inventory type and rows; rows
        // default to 3 when unset.
        int size = menuSection.contains("size") ? menuSection.getInt("size")
                : InventoryBuilder.resolveSize(inventoryType, rows);
        String title = menuSection.getString("title", "<white>" + id);
        TitleAnimation titleAnimation = DisplayConfigParser.parseTitleAnimation(menuSection.getConfigurationSection("title-animation"));
        Map<String, Object> openRequirement = toRequirementMap(menuSection.getConfigurationSection("open-requirement"));

        List<MenuItemDefinition> items = new ArrayList<>();
        ConfigurationSection itemsSection = yaml.getConfigurationSection("items");
        if (itemsSection != null) {
            for (String itemKey : itemsSection.getKeys(false)) {
                items.add(DisplayConfigParser.parseItem(itemKey, itemsSection.getConfigurationSection(itemKey), actionParser));
            }
        }

        MenuItemDefinition fillItem = null;
        List<Integer> fillSlots = new ArrayList<>();
        ConfigurationSection fillSection = yaml.getConfigurationSection("fill");
        // A fill section that exists but is not enabled leaves fillItem null and fillSlots empty.
        // An enabled fill with no "item" section keeps its slots but has a null item.
        if (fillSection != null && fillSection.getBoolean("enabled", false)) {
            ConfigurationSection fillItemSection = fillSection.getConfigurationSection("item");
            if (fillItemSection != null) {
                fillItem = DisplayConfigParser.parseItem("fill", fillItemSection, actionParser);
            }
            fillSlots = fillSection.getIntegerList("slots");
        }

        ConfigurationSection settings = yaml.getConfigurationSection("settings");
        // Each setting takes the menu's value when its "settings" section has the key, and
        // otherwise the global default. close-on-outside-click has no global counterpart and
        // defaults to false.
        boolean cancelAllClicks = settings != null
                ? settings.getBoolean("cancel-all-clicks", plugin.getMainConfig().isCancelAllClicks())
                : plugin.getMainConfig().isCancelAllClicks();
        boolean cancelBottomInventory = settings != null
                ? settings.getBoolean("cancel-bottom-inventory", plugin.getMainConfig().isCancelBottomInventory())
                : plugin.getMainConfig().isCancelBottomInventory();
        boolean closeOnOutsideClick = settings != null && settings.getBoolean("close-on-outside-click", false);
        int refreshInterval = settings != null
                ? settings.getInt("refresh-interval", plugin.getMainConfig().getDefaultRefreshInterval())
                : plugin.getMainConfig().getDefaultRefreshInterval();
        // openSound stays null when the menu does not set one.
        String openSound = settings != null ? settings.getString("open-sound", null) : null;

        MenuDefinition.CommandRegistration command = parseCommand(yaml.getConfigurationSection("command"), id);
        PaginationDefinition pagination = DisplayConfigParser.parsePagination(
                yaml.getConfigurationSection("pagination"), actionParser);
        List<ValueDefinition> valueDefinitions = DisplayConfigParser.parseValueDefinitions(
                yaml.getConfigurationSection("data"));
        List<String> commandArgSuggestions = yaml.getStringList("command-arg-suggestions");
        InputSystemDefinition inputSystem = InputConfigParser.parse(
                yaml.getConfigurationSection("input-system"), actionParser);

        return new MenuDefinition(
                id, enabled, inventoryType, rows, size, title, titleAnimation, openRequirement,
                items, fillItem, fillSlots,
                cancelAllClicks, cancelBottomInventory, closeOnOutsideClick, refreshInterval,
                openSound, command, pagination, valueDefinitions, commandArgSuggestions, inputSystem
        );
    }

    /**
     * A missing or disabled "command" section yields a registration marked false with every other
     * field null. Otherwise, for menu id "shop" with no other keys, the name is "shop", the
     * permission "drateno.menu.shop" and the usage "/shop [args...]", since usage is built from
     * the resolved name.
     */
    private MenuDefinition.CommandRegistration parseCommand(ConfigurationSection section, String menuId) {
        if (section == null || !section.getBoolean("enabled", false)) {
            return new MenuDefinition.CommandRegistration(false, null, null, null, null, null);
        }
        String name = section.getString("name", menuId);
        List<String> aliases = section.getStringList("aliases");
        String permission = section.getString("permission", "drateno.menu." + menuId);
        String description = section.getString("description", "Open the " + menuId + " menu");
        String usage = section.getString("usage", "/" + name + " [args...]");
        return new MenuDefinition.CommandRegistration(true, name, aliases, permission, description, usage);
    }

    public ActionParser getActionParser() { return actionParser; }

    /**
     * Returns null rather than an empty map when no section exists, so callers can tell "no
     * requirement" apart from an empty one.
     */
    private Map<String, Object> toRequirementMap(ConfigurationSection section) {
        if (section == null) return null;
        return YamlMaps.sectionToMap(section);
    }

    /**
     * Input is trimmed, upper-cased with the root locale and has dashes turned into underscores,
     * so "ender-chest" becomes "ENDER_CHEST". A null input maps to CHEST. DROPPER or DISPENSER
     * falls back to DISPENSER if the enum lacks the name, and "GENERIC" is treated as CHEST. Any
     * other unknown name logs a warning and yields CHEST.
     */
    private InventoryType parseInventoryType(String input) {
        if (input == null) return InventoryType.CHEST;
        String normalized = input.trim().toUpperCase(Locale.ROOT).replace('-', '_');
        if (normalized.equals("DROPPER") || normalized.equals("DISPENSER")) {
            try {
                return InventoryType.valueOf(normalized);
            } catch (IllegalArgumentException e) {
                return InventoryType.DISPENSER;
            }
        }
        if (normalized.equals("CHEST") || normalized.equals("GENERIC")) return InventoryType.CHEST;
        try {
            return InventoryType.valueOf(normalized);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Unknown inventory type: " + input + ", defaulting to CHEST");
            return InventoryType.CHEST;
        }
    }

    /**
     * saveResource is called with replace set to false, so a file already present in the data
     * folder is left as it is.
     */
    private void saveDefaultMenus() {
        String[] defaults = new String[] {
                "server_selector.yml",
                "shop.yml",
                "admin_panel.yml",
                "hopper_demo.yml",
                "dispenser_demo.yml",
                "cookie_clicker.yml",
                "paginated_gallery.yml",
                "item_forge.yml"
        };
        for (String name : defaults) {
            plugin.saveResource("menus/" + name, false);
        }
    }

    /**
     * This is an inner, non-static class so it can reach the outer plugin for unknown-type
     * warnings and the outer toRequirementMap.
     */
    public final class ActionParser {
        /**
         * Accepts a single string, a section, or a list mixing strings, maps and sections. Null,
         * other types and unrecognised list entries add nothing, so the result is a new, possibly
         * empty, list.
         */
        public List<ActionDefinition> parseActions(Object raw) {
            List<ActionDefinition> result = new ArrayList<>();
            if (raw == null) return result;

            if (raw instanceof String string) {
                result.add(parseActionString(string));
                return result;
            }

            if (raw instanceof List<?> list) {
                for (Object entry : list) {
                    if (entry instanceof String string) {
                        result.add(parseActionString(string));
                    } else if (entry instanceof Map<?, ?> map) {
                        // The cast is unchecked and assumes the map's keys are strings, as YAML
                        // mappings parsed here normally are.
                        result.add(parseActionMap((Map<String, Object>) map));
                    } else if (entry instanceof ConfigurationSection section) {
                        result.add(parseActionMap(YamlMaps.sectionToMap(section)));
                    }
                }
                return result;
            }

            if (raw instanceof ConfigurationSection section) {
                result.add(parseActionMap(YamlMaps.sectionToMap(section)));
            }
            return result;
        }

        /**
         * Only click types whose configKey holds at least one action are stored, so a missing map
         * entry means that click has no actions.
         */
        public Map<MenuClickType, List<ActionDefinition>> parseActionsSection(ConfigurationSection section) {
            Map<MenuClickType, List<ActionDefinition>> actions = new EnumMap<>(MenuClickType.class);
            if (section == null) return actions;
            for (MenuClickType clickType : MenuClickType.values()) {
                List<ActionDefinition> parsed = parseActions(section.get(clickType.configKey()));
                if (!parsed.isEmpty()) {
                    actions.put(clickType, parsed);
                }
            }
            return actions;
        }

        /**
         * Requirements are read from "<key>-requirement" under "actions" and then from
         * "click-requirements.<key>". The second loop runs later, so when both are set for a click
         * type, click-requirements wins. itemSection must not be null.
         */
        public Map<MenuClickType, Map<String, Object>> parseClickRequirements(ConfigurationSection itemSection) {
            Map<MenuClickType, Map<String, Object>> clickRequirements = new EnumMap<>(MenuClickType.class);
            ConfigurationSection actionsSection = itemSection.getConfigurationSection("actions");
            if (actionsSection != null) {
                for (MenuClickType clickType : MenuClickType.values()) {
                    Map<String, Object> req = toRequirementMap(actionsSection.getConfigurationSection(
                            clickType.configKey() + "-requirement"));
                    if (req != null && !req.isEmpty()) {
                        clickRequirements.put(clickType, req);
                    }
                }
            }
            ConfigurationSection clickReqSection = itemSection.getConfigurationSection("click-requirements");
            if (clickReqSection != null) {
                for (MenuClickType clickType : MenuClickType.values()) {
                    Map<String, Object> req = toRequirementMap(clickReqSection.getConfigurationSection(clickType.configKey()));
                    if (req != null && !req.isEmpty()) {
                        clickRequirements.put(clickType, req);
                    }
                }
            }
            return clickRequirements;
        }

        /**
         * The "[type] value" form splits at the first ']'. For example, "[open_menu] shop" gives
         * type text "open_menu" and value "shop", and "[close]" gives an empty value. A string
         * without a leading '[' and some ']' becomes a MESSAGE action holding the whole trimmed
         * text.
         */
        private ActionDefinition parseActionString(String input) {
            String trimmed = input.trim();
            if (trimmed.startsWith("[") && trimmed.contains("]")) {
                int end = trimmed.indexOf(']');
                String typePart = trimmed.substring(1, end).trim();
                String value = trimmed.length() > end + 1 ? trimmed.substring(end + 1).trim() : "";
                ActionType type = ActionType.fromString(typePart);
                ActionType.warnIfUnknown(plugin, typePart, type);
                return new ActionDefinition(type, value, null);
            }
            return new ActionDefinition(ActionType.MESSAGE, trimmed, null);
        }

        /**
         * The type defaults to "message". The value is taken from the first present key in the
         * order value, message, menu, dialog, command, key. The menu, dialog and command shortcuts
         * also force the type, overriding any explicit "type", so {menu: shop} becomes OPEN_MENU
         * with value "shop". The value can stay null when none of these keys exist.
         */
        private ActionDefinition parseActionMap(Map<String, Object> map) {
            String typeRaw = map.containsKey("type") ? String.valueOf(map.get("type")) : "message";
            ActionType type = ActionType.fromString(typeRaw);
            ActionType.warnIfUnknown(plugin, typeRaw, type);
            String value = map.containsKey("value") ? String.valueOf(map.get("value")) : null;
            if (value == null && map.containsKey("message")) value = String.valueOf(map.get("message"));
            if (value == null && map.containsKey("menu")) {
                value = String.valueOf(map.get("menu"));
                type = ActionType.OPEN_MENU;
            }
            if (value == null && map.containsKey("dialog")) {
                value = String.valueOf(map.get("dialog"));
                type = ActionType.OPEN_DIALOG;
            }
            if (value == null && map.containsKey("command")) {
                value = String.valueOf(map.get("command"));
                type = ActionType.PLAYER_COMMAND;
            }
            if (value == null && map.containsKey("key")) value = String.valueOf(map.get("key"));

            // The copy drops only "type" and "value", so shortcut keys such as "message" or "menu"
            // and any other parameters stay available in the action's data.
            Map<String, Object> data = new HashMap<>(map);
            data.remove("type");
            data.remove("value");
            return new ActionDefinition(type, value, data);
        }
    }
}
