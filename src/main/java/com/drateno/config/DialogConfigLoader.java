/*
 * Reads dialog YAML into DialogDefinition objects, wraps each enabled one in an EndDialog and
 * registers it with the DialogManager. Files are loaded first from the entries in config.yml's
 * dialogs section, each of which names a file in the dialogs folder and can be disabled. A second
 * pass loads any other .yml or .yaml file in that folder that is not listed and not yet
 * registered. Button actions go through MenuConfigLoader's action parser, so dialogs use the same
 * action syntax as menus. A failure while loading one file is logged and the remaining files still
 * load.
 */
package com.drateno.config;

import com.drateno.DrateNoPlugin;
import com.drateno.action.ActionDefinition;
import com.drateno.dialog.DialogBodyDefinition;
import com.drateno.dialog.DialogButtonDefinition;
import com.drateno.dialog.DialogDefinition;
import com.drateno.dialog.DialogInputDefinition;
import com.drateno.dialog.DialogManager;
import com.drateno.dialog.EndDialog;
import com.drateno.menu.MenuDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads dialog YAML definitions from dialogs/ and config.yml dialogs section.
 */
public final class DialogConfigLoader {
    private final DrateNoPlugin plugin;
    /**
     * Taken from the menu loader so dialog buttons parse actions exactly as menu items do.
     */
    private final MenuConfigLoader.ActionParser actionParser;

    public DialogConfigLoader(DrateNoPlugin plugin, MenuConfigLoader menuConfigLoader) {
        this.plugin = plugin;
        this.actionParser = menuConfigLoader.getActionParser();
    }

    public void loadAll(DialogManager dialogManager) {
        // When dialogs are unsupported nothing is read or registered, not even the default files.
        if (!dialogManager.isSupported()) {
            plugin.getLogger().info("Dialog system skipped — requires Paper 1.21.6+ with Dialog API.");
            return;
        }
        File dialogsFolder = new File(plugin.getDataFolder(), "dialogs");
        // Defaults are copied only when the folder itself is missing. An existing but empty folder
        // gets none.
        if (!dialogsFolder.exists()) {
            dialogsFolder.mkdirs();
            saveDefaultDialogs();
        }
        ConfigurationSection dialogList = plugin.getConfig().getConfigurationSection("dialogs");
        Set<String> listedFiles = new HashSet<>();
        if (dialogList != null) {
            for (String key : dialogList.getKeys(false)) {
                // The file name defaults to the key plus ".yml": for example, key "rules" reads
                // "rules.yml".
                String fileName = dialogList.getString(key + ".file", key + ".yml");
                // The file is recorded before the enabled check, so a disabled listed file is also
                // kept out of the folder scan below.
                listedFiles.add(fileName);
                if (!dialogList.getBoolean(key + ".enabled", true)) {
                    continue;
                }
                File file = new File(dialogsFolder, fileName);
                if (!file.exists()) {
                    plugin.getLogger().warning("Dialog file missing: " + fileName);
                    continue;
                }
                // The config key becomes the id unless the file declares its own.
                loadFile(dialogManager, file, key);
            }
        }
        File[] files = dialogsFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().endsWith(".yml") && !file.getName().endsWith(".yaml")) {
                    continue;
                }
                // For example, "hub.yaml" gives "hub" and "rules.yml" gives "rules". The id comes
                // from the file name, not from any id inside the file.
                String id = file.getName().replace(".yml", "").replace(".yaml", "");
                // Skips files already loaded under this name-derived id and files listed in
                // config.yml, including listed files that are disabled.
                if (dialogManager.getDialog(id) == null && !listedFiles.contains(file.getName())) {
                    loadFile(dialogManager, file, id);
                }
            }
        }
    }

    private void loadFile(DialogManager dialogManager, File file, String fallbackId) {
        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            // An id key inside the file overrides the id from the config key or the file name.
            String id = yaml.getString("id", fallbackId);
            DialogDefinition definition = parseDefinition(yaml, id);
            // A file with enabled: false is parsed but never registered.
            if (definition.isEnabled()) {
                dialogManager.register(new EndDialog(definition));
                if (plugin.getMainConfig().isDebug()) {
                    plugin.getLogger().info("Loaded dialog: " + id + " from " + file.getName());
                }
            }
        } catch (Exception ex) {
            // Catching Exception keeps one bad file from stopping the rest of the load.
            plugin.getLogger().log(Level.SEVERE, "Failed to load dialog " + file.getName(), ex);
        }
    }

    private DialogDefinition parseDefinition(YamlConfiguration yaml, String id) {
        boolean enabled = yaml.getBoolean("enabled", true);
        ConfigurationSection dialog = yaml.getConfigurationSection("dialog");
        // Dialog settings may sit under a "dialog" section or at the root of the file.
        // Open-requirement, command and command-arg-suggestions are always read from the root.
        if (dialog == null) {
            dialog = yaml;
        }

        // An absent type gives a notice dialog titled "<white>" plus the id. The default
        // after-action is close.
        DialogDefinition.DialogType type = parseDialogType(dialog.getString("type", "notice"));
        String title = dialog.getString("title", "<white>" + id);
        String externalTitle = dialog.getString("external-title");
        boolean canCloseWithEscape = dialog.getBoolean("can-close-with-escape", true);
        DialogDefinition.AfterAction afterAction = parseAfterAction(dialog.getString("after-action", "close"));

        List<DialogBodyDefinition> body = parseBody(dialog.get("body"));
        List<DialogInputDefinition> inputs = parseInputs(dialog.getConfigurationSection("inputs"));

        // Each fixed button is null when its section is absent. Otherwise its id defaults to "ok",
        // "yes", "no" or "exit".
        DialogButtonDefinition noticeButton = parseButton("ok", dialog.getConfigurationSection("button"));
        DialogButtonDefinition yesButton = parseButton("yes", dialog.getConfigurationSection("yes-button"));
        DialogButtonDefinition noButton = parseButton("no", dialog.getConfigurationSection("no-button"));
        DialogButtonDefinition exitButton = parseButton("exit", dialog.getConfigurationSection("exit-button"));

        List<DialogButtonDefinition> buttons = new ArrayList<>();
        ConfigurationSection buttonsSection = dialog.getConfigurationSection("buttons");
        if (buttonsSection != null) {
            for (String key : buttonsSection.getKeys(false)) {
                // Buttons keep the order of their keys, and each key is the default id of its
                // button.
                buttons.add(parseButton(key, buttonsSection.getConfigurationSection(key)));
            }
        }

        List<String> dialogList = dialog.getStringList("dialogs");
        // Layout defaults are 2 columns and buttons 150 wide.
        int columns = dialog.getInt("columns", 2);
        int buttonWidth = dialog.getInt("button-width", 150);

        Map<String, Object> openRequirement = YamlMaps.sectionToMap(yaml.getConfigurationSection("open-requirement"));
        // An empty or absent requirement becomes null, which means no requirement.
        if (openRequirement.isEmpty()) {
            openRequirement = null;
        }

        // Uses the same CommandRegistration type as menus, so the same fields describe a dialog's
        // command.
        MenuDefinition.CommandRegistration command = parseCommand(yaml.getConfigurationSection("command"));
        List<String> commandArgSuggestions = yaml.getStringList("command-arg-suggestions");

        return new DialogDefinition(
                id, enabled, type, title, externalTitle, canCloseWithEscape, afterAction,
                body, inputs,
                noticeButton, yesButton, noButton,
                buttons, exitButton,
                dialogList, columns, buttonWidth,
                openRequirement, command, commandArgSuggestions
        );
    }

    private DialogDefinition.DialogType parseDialogType(String raw) {
        if (raw == null) {
            return DialogDefinition.DialogType.NOTICE;
        }
        // Input is trimmed, lower-cased and has hyphens turned into underscores: "Multi-Action"
        // becomes "multi_action", which maps to MULTI_ACTION. Unrecognised values fall back to
        // NOTICE.
        return switch (raw.trim().toLowerCase(Locale.ROOT).replace('-', '_')) {
            case "confirmation", "confirm" -> DialogDefinition.DialogType.CONFIRMATION;
            case "multi_action", "multiaction", "multi", "actions" -> DialogDefinition.DialogType.MULTI_ACTION;
            case "dialog_list", "list", "dialogs" -> DialogDefinition.DialogType.DIALOG_LIST;
            case "notice" -> DialogDefinition.DialogType.NOTICE;
            default -> DialogDefinition.DialogType.NOTICE;
        };
    }

    private DialogDefinition.AfterAction parseAfterAction(String raw) {
        if (raw == null) {
            return DialogDefinition.AfterAction.CLOSE;
        }
        // Normalised the same way as the type, so "wait-for-response" gives WAIT_FOR_RESPONSE. Any
        // unknown value means CLOSE.
        return switch (raw.trim().toLowerCase(Locale.ROOT).replace('-', '_')) {
            case "none" -> DialogDefinition.AfterAction.NONE;
            case "wait_for_response", "wait" -> DialogDefinition.AfterAction.WAIT_FOR_RESPONSE;
            default -> DialogDefinition.AfterAction.CLOSE;
        };
    }

    private List<DialogBodyDefinition> parseBody(Object raw) {
        List<DialogBodyDefinition> body = new ArrayList<>();
        // The body may be a single string, or a list mixing strings, maps and sections. Values of
        // any other type are ignored.
        if (raw == null) {
            return body;
        }
        if (raw instanceof String text) {
            body.add(new DialogBodyDefinition(DialogBodyDefinition.BodyType.MESSAGE, text, 0, null));
            return body;
        }
        if (raw instanceof List<?> list) {
            for (Object entry : list) {
                if (entry instanceof String text) {
                    body.add(new DialogBodyDefinition(DialogBodyDefinition.BodyType.MESSAGE, text, 0, null));
                } else if (entry instanceof Map<?, ?> mapEntry) {
                    // Unchecked cast: assumes the YAML map has string keys.
                    body.add(parseBodyMap((Map<String, Object>) mapEntry));
                } else if (entry instanceof ConfigurationSection section) {
                    body.add(parseBodyMap(YamlMaps.sectionToMap(section)));
                }
            }
        }
        return body;
    }

    private DialogBodyDefinition parseBodyMap(Map<String, Object> map) {
        String type = String.valueOf(map.getOrDefault("type", "message")).toLowerCase(Locale.ROOT);
        // Only type "item" is special, and it keeps the whole map for later use. Every other type
        // becomes a message.
        if ("item".equals(type)) {
            return new DialogBodyDefinition(DialogBodyDefinition.BodyType.ITEM, null, 0, map);
        }
        // Text comes from "text", then "message", then the empty string.
        String text = map.containsKey("text") ? String.valueOf(map.get("text"))
                : map.containsKey("message") ? String.valueOf(map.get("message")) : "";
        // Width accepts a number or a numeric string: "200" gives 200, while "wide" or a missing
        // value gives 0.
        int width = map.containsKey("width") ? parseInt(map.get("width"), 0) : 0;
        return new DialogBodyDefinition(DialogBodyDefinition.BodyType.MESSAGE, text, width, null);
    }

    private List<DialogInputDefinition> parseInputs(ConfigurationSection section) {
        List<DialogInputDefinition> inputs = new ArrayList<>();
        if (section == null) {
            return inputs;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection inputSection = section.getConfigurationSection(key);
            // Entries under inputs that are not sections are skipped without a warning.
            if (inputSection == null) {
                continue;
            }
            inputs.add(parseInput(key, inputSection));
        }
        return inputs;
    }

    private DialogInputDefinition parseInput(String defaultKey, ConfigurationSection section) {
        String typeRaw = section.getString("type", "boolean");
        // The input key comes from "id", then "key", then the section name. The label comes from
        // "label", then "name", then the empty string.
        String inputKey = section.getString("id", section.getString("key", defaultKey));
        String label = section.getString("label", section.getString("name", ""));
        int width = section.getInt("width", 300);

        // Normalised like the dialog type. Any unknown type, as well as the default "boolean",
        // produces a BOOLEAN input.
        return switch (typeRaw.toLowerCase(Locale.ROOT).replace('-', '_')) {
            case "text", "string" -> new DialogInputDefinition(
                    DialogInputDefinition.InputType.TEXT,
                    inputKey,
                    label,
                    width,
                    false,
                    section.getString("default", section.getString("initial", "")),
                    section.getInt("max-length", 128),
                    section.getBoolean("multiline", false),
                    0f, 0f, 0f, 0f,
                    null,
                    null
            );
            // Slider defaults are min 0, max 100 and step 1. The start value comes from "initial",
            // then "default", then 0, and each value is narrowed from double to float.
            case "number", "number_range", "slider" -> new DialogInputDefinition(
                    DialogInputDefinition.InputType.NUMBER_RANGE,
                    inputKey,
                    label,
                    width,
                    false,
                    null,
                    0,
                    false,
                    (float) section.getDouble("min", 0),
                    (float) section.getDouble("max", 100),
                    (float) section.getDouble("step", 1),
                    (float) section.getDouble("initial", section.getDouble("default", 0)),
                    section.getString("label-format"),
                    null
            );
            case "single_option", "option", "select" -> new DialogInputDefinition(
                    DialogInputDefinition.InputType.SINGLE_OPTION,
                    inputKey,
                    label,
                    width,
                    false,
                    null,
                    0,
                    false,
                    0f, 0f, 0f, 0f,
                    null,
                    parseOptions(section.getConfigurationSection("options"))
            );
            // The checkbox start value comes from "default", then "initial", then false.
            default -> new DialogInputDefinition(
                    DialogInputDefinition.InputType.BOOLEAN,
                    inputKey,
                    label,
                    width,
                    section.getBoolean("default", section.getBoolean("initial", false)),
                    null,
                    0,
                    false,
                    0f, 0f, 0f, 0f,
                    null,
                    null
            );
        };
    }

    private List<DialogInputDefinition.OptionDefinition> parseOptions(ConfigurationSection section) {
        List<DialogInputDefinition.OptionDefinition> options = new ArrayList<>();
        if (section == null) {
            return options;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection optionSection = section.getConfigurationSection(key);
            // An option can be a section with id, display or text, and initial. It can also be a
            // plain pair whose value is the display text: "red: Red" gives id "red" and display
            // "Red", not preselected.
            if (optionSection != null) {
                options.add(new DialogInputDefinition.OptionDefinition(
                        optionSection.getString("id", key),
                        optionSection.getString("display", optionSection.getString("text", key)),
                        optionSection.getBoolean("initial", false)
                ));
            } else {
                options.add(new DialogInputDefinition.OptionDefinition(key, section.getString(key, key), false));
            }
        }
        return options;
    }

    private DialogButtonDefinition parseButton(String defaultId, ConfigurationSection section) {
        if (section == null) {
            return null;
        }
        String id = section.getString("id", defaultId);
        // Text comes from "text", then "label", then "<white>" plus the id.
        String text = section.getString("text", section.getString("label", "<white>" + id));
        String tooltip = section.getString("tooltip");
        int width = section.getInt("width", 150);
        // The dialog to open comes from "open-dialog", then "dialog". A null value means no dialog
        // is opened.
        String openDialog = section.getString("open-dialog", section.getString("dialog"));
        List<ActionDefinition> actions = actionParser.parseActions(section.get("actions"));
        return new DialogButtonDefinition(id, text, tooltip, width, openDialog, actions);
    }

    private MenuDefinition.CommandRegistration parseCommand(ConfigurationSection section) {
        // A command is built only when enabled is explicitly true. The name may still be null.
        if (section == null || !section.getBoolean("enabled", false)) {
            return null;
        }
        return new MenuDefinition.CommandRegistration(
                true,
                section.getString("name"),
                section.getStringList("aliases"),
                section.getString("permission"),
                section.getString("description"),
                section.getString("usage")
        );
    }

    private int parseInt(Object raw, int fallback) {
        // A Number is truncated by intValue, so 2.9 gives 2. A numeric string is parsed, and null
        // or anything unparsable gives the fallback.
        if (raw instanceof Number n) {
            return n.intValue();
        }
        try {
            return raw != null ? Integer.parseInt(String.valueOf(raw)) : fallback;
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    private void saveDefaultDialogs() {
        String[] defaults = {
                "rules_notice.yml",
                "confirm_demo.yml",
                "settings_form.yml",
                "dialog_hub.yml"
        };
        for (String name : defaults) {
            // Passing false leaves any existing file of the same name untouched.
            plugin.saveResource("dialogs/" + name, false);
        }
    }
}
