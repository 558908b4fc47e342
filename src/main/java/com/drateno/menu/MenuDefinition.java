/*
 * Carries the full configuration of one menu: inventory shape, title, open requirement, items and
 * fill item, click behaviour, refresh interval, open sound, optional command settings, pagination,
 * value definitions, argument suggestions and input system. The constructor swaps null collections
 * and null nested definitions for empty or default values. This lets callers read items, fill
 * slots, pagination, value definitions, suggestions and input system without null checks. Scalar
 * and single-object fields stay exactly as given. The nested CommandRegistration groups the
 * command settings for the menu.
 */
package com.drateno.menu;

import com.drateno.data.ValueDefinition;
import com.drateno.input.InputSystemDefinition;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.event.inventory.InventoryType;

public final class MenuDefinition {

    private final String id;
    private final boolean enabled;
    private final InventoryType inventoryType;
    /**
     * rows and size are stored independently; nothing here derives one from the other, and
     * InventoryBuilder.create reads only size when building a chest inventory.
     */
    private final int rows;
    private final int size;
    private final String title;
    /**
     * May be null; the title animation is stored as given.
     */
    private final TitleAnimation titleAnimation;
    /**
     * May be null; MenuManager passes it straight to RequirementChecker.checkAndDeny.
     */
    private final Map<String, Object> openRequirement;
    private final List<MenuItemDefinition> items;
    /**
     * fillItem may be null, while fillSlots is never null after construction.
     */
    private final MenuItemDefinition fillItem;
    private final List<Integer> fillSlots;
    private final boolean cancelAllClicks;
    private final boolean cancelBottomInventory;
    private final boolean closeOnOutsideClick;
    /**
     * Stored as given, with no clamping of zero or negative values.
     */
    private final int refreshInterval;
    private final String openSound;
    /**
     * May be null; unlike pagination and inputSystem it gets no default.
     */
    private final CommandRegistration command;
    private final PaginationDefinition pagination;
    private final List<ValueDefinition> valueDefinitions;
    private final List<String> commandArgSuggestions;
    private final InputSystemDefinition inputSystem;

    public MenuDefinition(String id, boolean enabled, InventoryType inventoryType, int rows, int size, String title, TitleAnimation titleAnimation, Map<String, Object> openRequirement, List<MenuItemDefinition> items, MenuItemDefinition fillItem, List<Integer> fillSlots, boolean cancelAllClicks, boolean cancelBottomInventory, boolean closeOnOutsideClick, int refreshInterval, String openSound, CommandRegistration command, PaginationDefinition pagination, List<ValueDefinition> valueDefinitions, List<String> commandArgSuggestions, InputSystemDefinition inputSystem) {
        this.id = id;
        this.enabled = enabled;
        this.inventoryType = inventoryType;
        this.rows = rows;
        this.size = size;
        this.title = title;
        this.titleAnimation = titleAnimation;
        this.openRequirement = openRequirement;
        this.items = items != null ? items : Collections.emptyList();
        this.fillItem = fillItem;
        this.fillSlots = fillSlots != null ? fillSlots : Collections.emptyList();
        this.cancelAllClicks = cancelAllClicks;
        this.cancelBottomInventory = cancelBottomInventory;
        this.closeOnOutsideClick = closeOnOutsideClick;
        this.refreshInterval = refreshInterval;
        this.openSound = openSound;
        this.command = command;
        // A missing pagination becomes a disabled definition built from zero, empty lists and
        // nulls, so getPagination is never null and MenuManager.buildContext can call isEnabled
        // and getStartPage directly.
        this.pagination = pagination != null ? pagination : new PaginationDefinition(false, 0, Collections.emptyList(), null, null, null, Collections.emptyList());
        this.valueDefinitions = valueDefinitions != null ? valueDefinitions : Collections.emptyList();
        this.commandArgSuggestions = commandArgSuggestions != null ? commandArgSuggestions : Collections.emptyList();
        // A missing input system becomes a fixed default built with (false, true, null, null), so
        // getInputSystem never returns null.
        this.inputSystem = inputSystem != null ? inputSystem : new InputSystemDefinition(false, true, null, null);
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public InventoryType getInventoryType() {
        return inventoryType;
    }

    public int getRows() {
        return rows;
    }

    public int getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public TitleAnimation getTitleAnimation() {
        return titleAnimation;
    }

    public Map<String, Object> getOpenRequirement() {
        return openRequirement;
    }

    public List<MenuItemDefinition> getItems() {
        return items;
    }

    public MenuItemDefinition getFillItem() {
        return fillItem;
    }

    public List<Integer> getFillSlots() {
        return fillSlots;
    }

    public boolean isCancelAllClicks() {
        return cancelAllClicks;
    }

    public boolean isCancelBottomInventory() {
        return cancelBottomInventory;
    }

    public boolean isCloseOnOutsideClick() {
        return closeOnOutsideClick;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public String getOpenSound() {
        return openSound;
    }

    public CommandRegistration getCommand() {
        return command;
    }

    public PaginationDefinition getPagination() {
        return pagination;
    }

    public List<ValueDefinition> getValueDefinitions() {
        return valueDefinitions;
    }

    public List<String> getCommandArgSuggestions() {
        return commandArgSuggestions;
    }

    public InputSystemDefinition getInputSystem() {
        return inputSystem;
    }

    /**
     * Command settings for the menu; aliases default to an empty list when null, while name,
     * permission, description and usage may stay null.
     */
    public static final class CommandRegistration {
        /**
         * Separate from the menu's own enabled flag.
         */
        private final boolean enabled;
        private final String name;
        private final List<String> aliases;
        private final String permission;
        private final String description;
        private final String usage;

        public CommandRegistration(boolean enabled, String name, List<String> aliases, String permission, String description, String usage) {
            this.enabled = enabled;
            this.name = name;
            this.aliases = aliases != null ? aliases : Collections.emptyList();
            this.permission = permission;
            this.description = description;
            this.usage = usage;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getName() {
            return name;
        }

        public List<String> getAliases() {
            return aliases;
        }

        public String getPermission() {
            return permission;
        }

        public String getDescription() {
            return description;
        }

        public String getUsage() {
            return usage;
        }
    }
}
