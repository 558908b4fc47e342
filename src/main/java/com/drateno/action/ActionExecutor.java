/*
 * Runs the configured actions that fire when a player interacts with a menu or a dialog,
 * dispatching each ActionDefinition by its type. The two public entry points, execute for menu
 * sessions and executeDialog for dialog sessions, walk the list in order. For each action the
 * requirements are checked first, then the action's value is placeholder-resolved through the
 * session's resolver or, with no session, the PlaceholderAPI hook, and only then does the switch
 * perform the effect. Menu-only actions read and write the session's open context, its input slots
 * and the plugin's PlayerDataStore, and most of them end with a session refresh so the menu
 * redraws with the new state.
 */
package com.drateno.action;

import com.drateno.DrateNoPlugin;
import com.drateno.config.ItemEditConfigParser;
import com.drateno.data.DataScope;
import com.drateno.data.PlayerDataStore;
import com.drateno.data.ValueDefinition;
import com.drateno.dialog.DialogSession;
import com.drateno.hook.customitem.CustomItemReference;
import com.drateno.item.ItemEditDefinition;
import com.drateno.item.ItemEditor;
import com.drateno.menu.Menu;
import com.drateno.menu.MenuSession;
import com.drateno.requirement.RequirementChecker;
import com.drateno.session.DialogPlaceholderResolver;
import com.drateno.session.MenuOpenContext;
import com.drateno.session.PlaceholderResolver;
import com.drateno.util.ItemBuilder;
import com.drateno.util.MessageUtil;
import com.drateno.util.SoundUtil;
import com.drateno.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Executes actions for player interactions with menus.
 */
public final class ActionExecutor {

    /**
     * Source of every manager, hook, config value and data store the actions touch; one executor
     * serves all sessions.
     */
    private final DrateNoPlugin plugin;

    public ActionExecutor(@NotNull DrateNoPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Executes a list of actions for a player within a menu session.
     */
    public void execute(@NotNull Player player,
                        @Nullable MenuSession session,
                        @Nullable List<ActionDefinition> actions) {
        // A null or empty list is a no-op. Each action is handled on its own, so one that fails
        // its requirement is skipped while later actions in the list still run.
        if (actions == null || actions.isEmpty()) return;

        for (ActionDefinition action : actions) {
            executeSingle(player, session, action);
        }
    }

    /**
     * Executes actions for a Dialog session.
     */
    public void executeDialog(@NotNull Player player,
                              @Nullable DialogSession session,
                              @Nullable List<ActionDefinition> actions) {
        // Same contract as execute: a null or empty list does nothing, and a denied action skips
        // only itself.
        if (actions == null || actions.isEmpty()) return;

        for (ActionDefinition action : actions) {
            executeDialogSingle(player, session, action);
        }
    }

    /**
     * Dialog counterpart of executeSingle. Requirements come first, so a denied action is neither
     * resolved nor run; menu-only types fall through to an empty case.
     */
    private void executeDialogSingle(@NotNull Player player,
                                     @Nullable DialogSession session,
                                     @NotNull ActionDefinition action) {
        // Without a session there is no dialog resolver, and the value is resolved through the
        // PlaceholderAPI hook for the player instead.
        DialogPlaceholderResolver resolver = session != null ? session.getResolver() : null;

        if (!checkDialogActionRequirements(player, session, action, resolver)) return;

        String value = action.getValue();
        if (value != null) {
            value = resolver != null
                ? resolver.resolve(value)
                : plugin.getPlaceholderAPIHook().apply(player, value);
        }

        switch (action.getType()) {
            case MESSAGE -> MessageUtil.sendRaw(player, value);
            case PLAYER_COMMAND -> {
                if (value != null && !value.isEmpty()) {
                    // A leading slash is stripped because performCommand takes the bare command,
                    // so "/spawn" runs as "spawn".
                    player.performCommand(value.startsWith("/") ? value.substring(1) : value);
                }
            }
            case CONSOLE_COMMAND -> {
                // The permission comes from the action's own "permission" key and defaults to
                // drateno.action.console; an empty string skips the check.
                if (!hasActionPermission(player, action, "drateno.action.console")) return;
                if (value != null && !value.isEmpty()) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                        value.startsWith("/") ? value.substring(1) : value);
                }
            }
            case OP_COMMAND -> {
                if (!hasActionPermission(player, action, "drateno.action.op")) return;
                if (value != null && !value.isEmpty()) {
                    // The player's op state is saved first and restored in finally, so it returns
                    // to its earlier value even if the command throws.
                    boolean wasOp = player.isOp();
                    try {
                        player.setOp(true);
                        player.performCommand(value.startsWith("/") ? value.substring(1) : value);
                    } finally {
                        player.setOp(wasOp);
                    }
                }
            }
            case BROADCAST -> {
                if (value != null) {
                    // The value is converted from the plugin's markup to legacy colour text before
                    // being sent to every online player.
                    Bukkit.broadcastMessage(MessageUtil.parseToLegacy(value));
                }
            }
            case OPEN_MENU -> openMenuFromDialog(player, session, action, value);
            case OPEN_DIALOG -> openDialog(player, session, action, value);
            // Only closes when a dialog session was passed in; without one the action does
            // nothing.
            case CLOSE_DIALOG -> {
                if (session != null) {
                    plugin.getDialogManager().closeSession(player);
                }
            }
            // CLOSE ends the dialog session, when there is one, and then closes whatever inventory
            // the player has open.
            case CLOSE -> {
                if (session != null) {
                    plugin.getDialogManager().closeSession(player);
                }
                player.closeInventory();
            }
            case SOUND -> playSound(player, action, value);
            case GIVE_ITEM -> giveItemFromDialog(player, action, resolver);
            case TAKE_ITEM -> takeItem(player, action);
            case CONNECT -> {
                if (value != null && !value.isEmpty()) {
                    // Runs as the player, so a value of "lobby" issues the command "server lobby".
                    player.performCommand("server " + value);
                }
            }
            case TOAST -> sendToastFromDialog(player, action, value, resolver);
            // Menu-only actions - no-op in dialogs
            case REFRESH, SET_VALUE, ADD_VALUE, SUBTRACT_VALUE, MULTIPLY_VALUE,
                 RESET_VALUE, SET_SESSION_VALUE, NEXT_PAGE, PREVIOUS_PAGE, SET_PAGE,
                 SET_INPUT_ITEM, GIVE_EDITED_ITEM -> { }
        }
    }

    /**
     * Passes no menu session and no resolver, so the item is built from the action's flat data
     * alone and there are no input slots to copy from.
     */
    private void giveItemFromDialog(Player player, ActionDefinition action, DialogPlaceholderResolver resolver) {
        // Items from dialogs are built without a menu placeholder resolver
        giveItem(player, null, action, null);
    }

    private void sendToastFromDialog(Player player, ActionDefinition action, String value, DialogPlaceholderResolver resolver) {
        sendToast(player, action, value, null);
    }

    /**
     * The dialog is closed before the menu is looked up, so an unknown menu id leaves the player
     * with the dialog closed and a not-found message.
     */
    private void openMenuFromDialog(Player player, DialogSession session, ActionDefinition action, String value) {
        if (value == null) return;

        if (session != null) {
            plugin.getDialogManager().closeSession(player);
        }

        var menu = plugin.getMenuManager().getMenu(value);
        if (menu == null) {
            MessageUtil.send(player, "<red>Menu not found: <white>" + value);
            return;
        }

        // An explicit "args" list wins and each entry is stringified; a non-list "args" value
        // yields empty args rather than falling back; with no "args" key the dialog's current args
        // are reused.
        List<String> args = new ArrayList<>();
        if (action.getData().containsKey("args")) {
            Object raw = action.getData().get("args");
            if (raw instanceof List<?> listRaw) {
                for (Object entry : listRaw) {
                    args.add(String.valueOf(entry));
                }
            }
        } else if (session != null) {
            args.addAll(session.getContext().getArgs());
        }

        plugin.getMenuManager().openMenu(player, menu, args);
    }

    /**
     * Shared by the dialog and menu paths; the menu path passes a null session, so its args come
     * only from the "args" key.
     */
    private void openDialog(Player player, DialogSession session, ActionDefinition action, String value) {
        if (value == null) return;

        if (session != null) {
            plugin.getDialogManager().closeSession(player);
        }

        List<String> args = new ArrayList<>();
        if (action.getData().containsKey("args")) {
            Object raw = action.getData().get("args");
            if (raw instanceof List<?> listRaw) {
                for (Object entry : listRaw) {
                    args.add(String.valueOf(entry));
                }
            }
        } else if (session != null) {
            args.addAll(session.getContext().getArgs());
        }

        plugin.getDialogManager().openDialog(player, value, args);
    }

    /**
     * Returns true when the action may run. A "requirement" map takes precedence over the
     * permission shorthand keys.
     */
    private boolean checkDialogActionRequirements(@NotNull Player player,
                                                   @Nullable DialogSession session,
                                                   @NotNull ActionDefinition action,
                                                   @Nullable DialogPlaceholderResolver resolver) {
        RequirementChecker checker = new RequirementChecker(plugin);

        // Check for "requirement" key first
        Object requirementObj = action.getData().get("requirement");
        // The requirement map is copied into a new map typed with String keys before it is handed
        // to the checker.
        if (requirementObj instanceof Map<?, ?> reqMapRaw) {
            @SuppressWarnings("unchecked")
            Map<String, Object> requirement = new HashMap<>((Map<String, Object>) reqMapRaw);

            // Support dialog-level deny-message
            if (requirement.containsKey("deny-message")) {
                // With a deny-message present, a failed check sends that message, resolved like
                // the action value, and stops; a pass falls through to the plain check below.
                if (!checker.check(player, requirement)) {
                    String message = String.valueOf(requirement.get("deny-message"));
                    message = resolver != null
                        ? resolver.resolve(message)
                        : plugin.getPlaceholderAPIHook().apply(player, message);
                    MessageUtil.sendRaw(player, message);
                    return false;
                }
            }

            // Without a deny-message the check result is returned and no message is sent.
            return checker.check(player, requirement);
        }

        // Check shorthand permission
        Map<String, Object> shorthand = new HashMap<>();
        if (action.getData().containsKey("permission")) {
            shorthand.put("permission", action.getData().get("permission"));
        }
        // A non-empty click-permission replaces any value taken from "permission", so it wins when
        // both are set.
        String clickPermission = action.getString("click-permission", null);
        if (clickPermission != null && !clickPermission.isEmpty()) {
            shorthand.put("permission", clickPermission);
        }

        // A deny-message alone triggers no check; it is only attached when one of the permission
        // keys is present.
        if (!shorthand.isEmpty()) {
            if (action.getData().containsKey("deny-message")) {
                shorthand.put("deny-message", action.getData().get("deny-message"));
            }
            if (!checker.checkAndDeny(player, shorthand)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Menu counterpart of executeDialogSingle. Its resolver also resolves amount expressions, and
     * the session supplies pages, input slots and the menu id used by value actions.
     */
    private void executeSingle(Player player, MenuSession session, ActionDefinition action) {
        PlaceholderResolver resolver = session != null ? session.getResolver() : null;

        if (!checkActionRequirements(player, session, action, resolver)) return;

        String value = action.getValue();
        if (value != null) {
            value = resolver != null
                ? resolver.resolve(value)
                : plugin.getPlaceholderAPIHook().apply(player, value);
        }

        switch (action.getType()) {
            case MESSAGE -> MessageUtil.sendRaw(player, value);
            case PLAYER_COMMAND -> {
                if (value != null && !value.isEmpty()) {
                    player.performCommand(value.startsWith("/") ? value.substring(1) : value);
                }
            }
            case CONSOLE_COMMAND -> {
                if (!hasActionPermission(player, action, "drateno.action.console")) return;
                if (value != null && !value.isEmpty()) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                        value.startsWith("/") ? value.substring(1) : value);
                }
            }
            case OP_COMMAND -> {
                if (!hasActionPermission(player, action, "drateno.action.op")) return;
                if (value != null && !value.isEmpty()) {
                    boolean wasOp = player.isOp();
                    try {
                        player.setOp(true);
                        player.performCommand(value.startsWith("/") ? value.substring(1) : value);
                    } finally {
                        player.setOp(wasOp);
                    }
                }
            }
            case BROADCAST -> {
                if (value != null) {
                    Bukkit.broadcastMessage(MessageUtil.parseToLegacy(value));
                }
            }
            case OPEN_MENU -> openMenu(player, session, action, value);
            // Menu sessions are not dialog sessions, so null is passed; the dialog's args then
            // come only from the action's "args" key.
            case OPEN_DIALOG -> openDialog(player, null, action, value);
            // Closes the player's dialog session through the dialog manager whether or not a menu
            // session exists.
            case CLOSE_DIALOG -> plugin.getDialogManager().closeSession(player);
            case CLOSE -> player.closeInventory();
            case SOUND -> playSound(player, action, value);
            case GIVE_ITEM -> giveItem(player, session, action, resolver);
            case TAKE_ITEM -> takeItem(player, action);
            case CONNECT -> {
                if (value != null && !value.isEmpty()) {
                    player.performCommand("server " + value);
                }
            }
            case TOAST -> sendToast(player, action, value, resolver);
            // Redraws the menu so changed values and placeholders are shown; without a session
            // nothing happens.
            case REFRESH -> { if (session != null) session.refresh(); }
            case SET_VALUE -> mutateValue(player, session, action, resolver, Mutation.SET);
            case ADD_VALUE -> mutateValue(player, session, action, resolver, Mutation.ADD);
            case SUBTRACT_VALUE -> mutateValue(player, session, action, resolver, Mutation.SUBTRACT);
            case MULTIPLY_VALUE -> mutateValue(player, session, action, resolver, Mutation.MULTIPLY);
            case RESET_VALUE -> resetValue(player, session, action);
            case SET_SESSION_VALUE -> setSessionValue(session, action, value);
            case NEXT_PAGE -> { if (session != null) session.nextPage(); }
            case PREVIOUS_PAGE -> { if (session != null) session.previousPage(); }
            case SET_PAGE -> {
                if (session != null && value != null) {
                    try {
                        // Pages are 1-based in config and 0-based in the session, so "3" calls
                        // setPage(2); a non-numeric value is ignored.
                        session.setPage(Integer.parseInt(value) - 1);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            case SET_INPUT_ITEM -> setInputItem(player, session, action, resolver);
            case GIVE_EDITED_ITEM -> giveEditedItem(player, session, action, resolver);
        }
    }

    private boolean checkActionRequirements(@NotNull Player player,
                                             @Nullable MenuSession session,
                                             @NotNull ActionDefinition action,
                                             @Nullable PlaceholderResolver resolver) {
        RequirementChecker checker = new RequirementChecker(plugin);
        // Contents of the session's input slots, passed so requirements can inspect items placed
        // there; stays null when the menu has no input handler.
        Map<String, ItemStack> inputs = null;
        if (session != null && session.getInputHandler() != null) {
            inputs = session.getInputHandler().getInputContents();
        }

        Object requirementObj = action.getData().get("requirement");
        if (requirementObj instanceof Map<?, ?> reqMapRaw) {
            @SuppressWarnings("unchecked")
            Map<String, Object> requirement = new HashMap<>((Map<String, Object>) reqMapRaw);
            return checker.checkAndDeny(player, requirement, resolver, inputs);
        }

        // Command actions: only support explicit requirement mapping
        if (action.getType() == ActionType.CONSOLE_COMMAND || action.getType() == ActionType.OP_COMMAND) {
            // Console and op commands skip the shorthand here because the switch's
            // hasActionPermission reads the same "permission" key as the command permission.
            return true;
        }

        Map<String, Object> shorthand = new HashMap<>();
        if (action.getData().containsKey("permission")) {
            shorthand.put("permission", action.getData().get("permission"));
        }
        // permission-not is honoured here for menus; the dialog check does not read it.
        if (action.getData().containsKey("permission-not")) {
            shorthand.put("permission-not", action.getData().get("permission-not"));
        }
        String clickPermission = action.getString("click-permission", null);
        if (clickPermission != null && !clickPermission.isEmpty()) {
            shorthand.put("permission", clickPermission);
        }

        if (!shorthand.isEmpty()) {
            if (action.getData().containsKey("deny-message")) {
                shorthand.put("deny-message", action.getData().get("deny-message"));
            }
            // Uses the four-argument check so shorthand permissions can use placeholders and input
            // contents like a full requirement map.
            return checker.checkAndDeny(player, shorthand, resolver, inputs);
        }

        return true;
    }

    /**
     * Unlike the dialog variant, nothing is closed first; the menu manager opens the new menu
     * directly with the chosen args.
     */
    private void openMenu(Player player, MenuSession session, ActionDefinition action, String value) {
        if (value == null) return;

        Menu menu = plugin.getMenuManager().getMenu(value);
        if (menu == null) {
            MessageUtil.send(player, "<red>Menu not found: <white>" + value);
            return;
        }

        List<String> args = new ArrayList<>();
        if (action.getData().containsKey("args")) {
            Object raw = action.getData().get("args");
            if (raw instanceof List<?> listRaw) {
                for (Object entry : listRaw) {
                    args.add(String.valueOf(entry));
                }
            }
        } else if (session != null) {
            args.addAll(session.getContext().getArgs());
        }

        plugin.getMenuManager().openMenu(player, menu, args);
    }

    /**
     * Title precedence is the "title" key, then the already resolved action value, then
     * "<gold>Toast"; the description falls back from "description" to "subtitle" to an empty
     * string.
     */
    private void sendToast(@NotNull Player player,
                           @NotNull ActionDefinition action,
                           String value,
                           PlaceholderResolver resolver) {
        // The action's value comes resolved; a title or description of its own is resolved here
        String title = action.getString("title", null);
        String description = action.getString("description", action.getString("subtitle", ""));

        if (resolver != null) {
            title = title != null ? resolver.resolve(title) : null;
            description = resolver.resolve(description);
        } else {
            title = plugin.getPlaceholderAPIHook().apply(player, title);
            description = plugin.getPlaceholderAPIHook().apply(player, description);
        }
        if (title == null) {
            title = value != null ? value : "<gold>Toast";
        }

        // The icon is read from "icon", then "material", with NETHER_STAR as the default; the
        // frame defaults to "goal".
        Material icon = ItemBuilder.parseMaterial(action.getString("icon", action.getString("material", "NETHER_STAR")));
        String frame = action.getString("frame", "goal");

        ToastUtil.send(plugin, player, title, description, icon, frame);
    }

    /**
     * Returns true when the configured permission is empty or held; on denial it tells the player
     * and returns false.
     */
    private boolean hasActionPermission(Player player, ActionDefinition action, String defaultPermission) {
        String permission = action.getString("permission", defaultPermission);
        if (permission != null && !permission.isEmpty() && !player.hasPermission(permission)) {
            MessageUtil.send(player, "<red>No permission for this action.");
            return false;
        }
        return true;
    }

    // ------------------------------ Value actions ------------------------------

    private enum Mutation { SET, ADD, SUBTRACT, MULTIPLY }

    /**
     * Applies a numeric change to a stored value and refreshes the menu. A missing session or an
     * empty key makes it a no-op.
     */
    private void mutateValue(Player player, MenuSession session, ActionDefinition action,
                             PlaceholderResolver resolver, Mutation mutation) {
        if (session == null) return;
        // The key falls back to the action's value; the amount below falls back to that same
        // value, so key "coins" with no amount key parses as 1.
        String key = action.getString("key", action.getValue());
        if (key == null || key.isEmpty()) return;

        DataScope scope = DataScope.fromString(action.getString("scope", "global"));
        PlayerDataStore store = plugin.getPlayerDataStore();
        String menuId = session.getMenu().getId();

        // An explicit "default" key wins, and an unparseable one counts as 0; otherwise the
        // default comes from the menu's value definition in the data store.
        double defaultVal = action.getData().containsKey("default")
            ? parseDouble(action.getString("default", "0"), 0)
            : store.getDefinitionDefaultDouble(menuId, scope, key, 0);

        // Amount precedence is "amount", then the raw action value, then "1"; anything that does
        // not parse becomes 1.
        double operand = parseDouble(action.getString("amount", action.getValue() != null ? action.getValue() : "1"), 1);
        if (resolver != null) {
            // With a resolver the amount is read again and resolved, so "%level%" first falls back
            // to 1 and then becomes the placeholder's number; with no amount key the string of the
            // earlier operand is re-parsed unchanged.
            operand = parseDouble(resolver.resolve(action.getString("amount", String.valueOf(operand))), operand);
        }

        // SESSION scope lives as strings in the open context and ends with that menu; trimDouble
        // formats the number before it is stored.
        if (scope == DataScope.SESSION) {
            MenuOpenContext ctx = session.getContext();
            double current = parseDouble(ctx.getSessionValue(key), defaultVal);
            ctx.setSessionValue(key, PlayerDataStore.trimDouble(applyMutation(current, operand, mutation)));
            session.refresh();
            return;
        }

        // Other scopes are read and written through the PlayerDataStore keyed by player, menu id,
        // scope and key.
        double current = store.getDouble(player, menuId, scope, key, defaultVal);
        store.setDouble(player, menuId, scope, key, applyMutation(current, operand, mutation));
        session.refresh();
    }

    /**
     * Puts a value back to its default: session values get the definition default from
     * findDefault, while the other scopes are reset by the data store.
     */
    private void resetValue(Player player, MenuSession session, ActionDefinition action) {
        if (session == null) return;
        String key = action.getString("key", action.getValue());
        DataScope scope = DataScope.fromString(action.getString("scope", "global"));

        if (scope == DataScope.SESSION) {
            session.getContext().setSessionValue(key, findDefault(session, key, scope));
            session.refresh();
            return;
        }

        plugin.getPlayerDataStore().reset(player, session.getMenu().getId(), scope, key);
        session.refresh();
    }

    /**
     * Returns the default of the first value definition whose key and scope both match, or "0"
     * when none does.
     */
    private String findDefault(MenuSession session, String key, DataScope scope) {
        for (ValueDefinition def : session.getMenu().getDefinition().getValueDefinitions()) {
            if (def.getKey().equals(key) && def.getScope() == scope) {
                return def.getDefaultValue();
            }
        }
        return "0";
    }

    /**
     * Stores the already resolved action value under the key, or an empty string when there is
     * none; the key itself is read unresolved.
     */
    private void setSessionValue(MenuSession session, ActionDefinition action, String resolvedValue) {
        if (session == null) return;
        String key = action.getString("key", action.getValue());
        if (key == null) return;
        session.getContext().setSessionValue(key, resolvedValue != null ? resolvedValue : "");
        session.refresh();
    }

    /**
     * SET and SUBTRACT clamp at zero while ADD and MULTIPLY do not: current 3 minus 5 gives 0, but
     * 3 plus -5 gives -2.
     */
    private double applyMutation(double current, double operand, Mutation mutation) {
        return switch (mutation) {
            case SET      -> Math.max(0, operand);
            case ADD      -> current + operand;
            case SUBTRACT -> Math.max(0, current - operand);
            case MULTIPLY -> current * operand;
        };
    }

    /**
     * Returns the fallback for text that is not a number, such as "abc".
     */
    private double parseDouble(String input, double fallback) {
        try { return Double.parseDouble(input); } catch (NumberFormatException ex) { return fallback; }
    }

    // ------------------------------ Sound / items ------------------------------

    private void playSound(Player player, ActionDefinition action, String value) {
        // With no value the configured default click sound is played.
        String soundName = value != null ? value : plugin.getMainConfig().getDefaultClickSound();
        // An explicit volume is read as an integer in tenths, so 5 becomes 0.5; when the key is
        // missing the config default is used as is. Pitch follows the same rule.
        float volume = action.getInt("volume", (int)(plugin.getMainConfig().getDefaultSoundVolume() * 10)) / 10.0f;
        if (!action.getData().containsKey("volume")) {
            volume = plugin.getMainConfig().getDefaultSoundVolume();
        }
        float pitch = action.getInt("pitch", (int)(plugin.getMainConfig().getDefaultSoundPitch() * 10)) / 10.0f;
        if (!action.getData().containsKey("pitch")) {
            pitch = plugin.getMainConfig().getDefaultSoundPitch();
        }
        SoundUtil.play(player, soundName, volume, pitch);
    }

    /**
     * Any item-editor key sends the action through giveEditedItem instead of the simple material
     * path below.
     */
    private void giveItem(Player player, @Nullable MenuSession session, ActionDefinition action, PlaceholderResolver resolver) {
        // Use unified item editor when editor keys are present
        if (action.getData().containsKey("copy-from-input")
            || action.getData().containsKey("copy-from")
            || action.getData().containsKey("item")) {
            giveEditedItem(player, session, action, resolver);
            return;
        }

        // The material comes from "material", then the action value; a "custom-item" key overrides
        // both.
        String materialRaw = action.getString("material", action.getValue());
        if (action.getData().containsKey("custom-item")) {
            materialRaw = action.getString("custom-item", materialRaw);
        }
        int amount = action.getInt("amount", 1);
        // An amount-expression is only evaluated with a resolver, so dialog actions use the plain
        // "amount" key.
        if (resolver != null && action.getData().containsKey("amount-expression")) {
            amount = resolver.resolveAmount(String.valueOf(action.getData().get("amount-expression")), amount);
        }

        ItemStack item;
        CustomItemReference customRef = CustomItemReference.parse(materialRaw);
        // A parsed custom reference builds through the custom-item path; a null build gives
        // nothing and the action ends.
        if (customRef != null) {
            var built = ItemBuilder.buildFromReference(
                plugin, materialRaw, amount,
                action.getString("name", null), null,
                action.getBoolean("glow", false), action.getData()
            );
            if (built == null) return;
            item = built;
        } else {
            var material = ItemBuilder.parseMaterial(materialRaw);
            item = ItemBuilder.build(plugin, player, material, amount,
                action.getString("name", null), null,
                action.getBoolean("glow", false), action.getData());
        }

        // addItem returns the stacks that did not fit, and each is dropped at the player's feet.
        for (var drop : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), drop);
        }
    }

    /**
     * Builds the item through ItemEditor with the session's input contents, when there is a
     * session, so it can copy from an input slot.
     */
    private void giveEditedItem(Player player, @Nullable MenuSession session, ActionDefinition action,
                                @Nullable PlaceholderResolver resolver) {
        var edit = resolveItemEdit(action);
        Map<String, ItemStack> inputs =
            session != null && session.getInputHandler() != null
                ? session.getInputHandler().getInputContents() : null;
        var item = ItemEditor.build(plugin, edit, inputs, resolver);

        // drop-overflow defaults to true; when it is false the leftovers returned by addItem are
        // not dropped.
        if (action.getBoolean("drop-overflow", true)) {
            var leftover = player.getInventory().addItem(item);
            for (var drop : leftover.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), drop);
            }
        } else {
            player.getInventory().addItem(item);
        }
    }

    /**
     * Replaces the item in an input slot named by "target" or the action value; the item is built
     * from the current inputs, so it can derive from another slot.
     */
    private void setInputItem(Player player, MenuSession session, ActionDefinition action,
                              @Nullable PlaceholderResolver resolver) {
        if (session == null || session.getInputHandler() == null) return;
        String target = action.getString("target", action.getValue());
        if (target == null || target.isEmpty()) return;

        var edit = resolveItemEdit(action);
        var built = ItemEditor.build(plugin, edit,
            session.getInputHandler().getInputContents(), resolver);
        session.getInputHandler().setInputContent(target, built);
    }

    /**
     * Resolves item editor definition from the action - supports both block and flat keys.
     */
    @SuppressWarnings("unchecked")
    private ItemEditDefinition resolveItemEdit(ActionDefinition action) {
        // A nested "item" map takes precedence; otherwise the action's own keys are parsed as a
        // flat editor map.
        if (action.getData().containsKey("item")
            && action.getData().get("item") instanceof Map<?, ?> map) {
            return ItemEditConfigParser.parseItemEditMap((Map<String, Object>) map);
        }
        // Build a flat map from the action keys
        Map<String, Object> flat = new HashMap<>(action.getData());
        // The action value is treated as the material only when the item is not copied from
        // elsewhere.
        if (action.getValue() != null && !flat.containsKey("copy-from") && !flat.containsKey("copy-from-input")) {
            flat.put("material", action.getValue());
        }
        if (flat.containsKey("copy-from-input")) {
            // copy-from-input is mapped onto copy-from, replacing any copy-from value already
            // present.
            flat.put("copy-from", flat.get("copy-from-input"));
        }
        return ItemEditConfigParser.parseItemEditMap(flat);
    }

    /**
     * Takes items using the same material and custom-item precedence as giveItem, with a default
     * amount of 1.
     */
    private void takeItem(Player player, ActionDefinition action) {
        String materialRaw = action.getString("material", action.getValue());
        if (action.getData().containsKey("custom-item")) {
            materialRaw = action.getString("custom-item", materialRaw);
        }
        int amount = action.getInt("amount", 1);

        CustomItemReference customRef = CustomItemReference.parse(materialRaw);
        if (customRef != null) {
            // Custom items are removed by matching against the custom item registry, not by Bukkit
            // material.
            ItemBuilder.removeMatchingItems(
                player, plugin.getCustomItemRegistry(), customRef, amount);
            return;
        }

        var material = ItemBuilder.parseMaterial(materialRaw);
        // removeItem takes matching stacks of that material up to the amount.
        player.getInventory().removeItem(new ItemStack(material, amount));
    }
}
