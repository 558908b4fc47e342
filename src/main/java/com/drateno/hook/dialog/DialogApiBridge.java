/*
 * Builds Paper dialogs by reflection from the plugin's dialog definitions, shows and closes them
 * for players, and reads click events back. hook() resolves the Paper dialog classes and sets the
 * available flag. buildDialog, showDialog and closeDialog return early while that flag is false,
 * so hook() must succeed first. buildDialog assembles a dialog base (title, bodies, inputs) and a
 * dialog type (buttons), then wraps both through Dialog.create. Each button gets a namespaced key,
 * recorded in the caller's map and the session, so a later click event can be traced back to a
 * button id through resolveClickKey, resolvePlayer and readInputValues. The private invoke helpers
 * match methods by name and argument types at run time, so builder calls still work when declared
 * parameter types differ from the runtime classes of the arguments.
 */
package com.drateno.hook.dialog;

import com.drateno.DrateNoPlugin;
import com.drateno.config.DisplayConfigParser;
import com.drateno.dialog.DialogBodyDefinition;
import com.drateno.dialog.DialogButtonDefinition;
import com.drateno.dialog.DialogDefinition;
import com.drateno.dialog.DialogInputDefinition;
import com.drateno.dialog.DialogSession;
import com.drateno.menu.ItemDisplay;
import com.drateno.session.DialogPlaceholderResolver;
import com.drateno.util.DisplayItems;
import com.drateno.util.PaperClasses;
import com.drateno.util.ServerVersion;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Paper Dialog API reflection bridge.
 */
public final class DialogApiBridge {
    
    private final DrateNoPlugin plugin;
    /**
     * True only once every required class has loaded; the start of each hook() call resets it to
     * false.
     */
    private boolean available;
    /**
     * Holds the missing class name or the Adventure init failure message. It is also null when the
     * version check fails, so null alone does not mean the hook succeeded.
     */
    private String hookFailureReason;
    
    private Class<?> dialogClass;
    private Class<?> dialogBaseClass;
    private Class<?> dialogTypeClass;
    private Class<?> actionButtonClass;
    private Class<?> dialogActionClass;
    private Class<?> dialogBodyClass;
    private Class<?> dialogInputClass;
    private Class<?> afterActionClass;
    /**
     * Loaded without the null check, because it only serves as a fallback path for the DialogBase
     * builder; beginDialogBaseBuilder handles its absence.
     */
    private Class<?> dialogInstancesProviderClass;
    /**
     * May be null; createCustomClickAction then searches customClick overloads instead of using
     * the exact signature.
     */
    private Class<?> binaryTagHolderClass;

    /**
     * Hooks right away, so isAvailable() is meaningful as soon as the bridge exists; hook() can be
     * called again to re-resolve.
     */
    public DialogApiBridge(DrateNoPlugin plugin) {
        this.plugin = plugin;
        hook();
    }

    public void hook() {
        // Reset first, so a failed re-hook leaves the bridge unavailable instead of keeping an
        // earlier success.
        available = false;
        hookFailureReason = null;
        // On an unsupported server version this returns with no failure reason and no log line.
        if (!ServerVersion.supportsDialogs()) {
            return;
        }
        try {
            // DialogBase is loaded before any other Paper class, because it is handed to
            // PaperClasses.pinAnchor and ServerAdventure.init. The component and key classes used
            // by later steps come from ServerAdventure.
            dialogBaseClass = loadPaperClass("io.papermc.paper.registry.data.dialog.DialogBase");
            PaperClasses.pinAnchor(dialogBaseClass);
            ServerAdventure.reset();
            ServerAdventure.init(dialogBaseClass);
            if (!ServerAdventure.isAvailable()) {
                // A fixed message is used when ServerAdventure reports no reason of its own.
                hookFailureReason = ServerAdventure.getFailureReason() != null
                    ? ServerAdventure.getFailureReason()
                    : "Server Adventure API not found";
                plugin.getLogger().warning("Dialog Adventure init failed — " + hookFailureReason);
                return;
            }
            // If any of these required loads throws ClassNotFoundException, control jumps to the
            // catch and available stays false.
            dialogClass = loadPaperClass("io.papermc.paper.dialog.Dialog");
            dialogTypeClass = loadPaperClass("io.papermc.paper.registry.data.dialog.type.DialogType");
            actionButtonClass = loadPaperClass("io.papermc.paper.registry.data.dialog.ActionButton");
            dialogActionClass = loadPaperClass("io.papermc.paper.registry.data.dialog.action.DialogAction");
            dialogBodyClass = loadPaperClass("io.papermc.paper.registry.data.dialog.body.DialogBody");
            dialogInputClass = loadPaperClass("io.papermc.paper.registry.data.dialog.input.DialogInput");
            dialogInstancesProviderClass = PaperClasses.load(
                "io.papermc.paper.registry.data.dialog.DialogInstancesProvider");
            afterActionClass = resolveAfterActionClass(dialogBaseClass);
            binaryTagHolderClass = PaperClasses.load(
                PaperClasses.serverKyori("adventure", "nbt", "api", "BinaryTagHolder"));
            // Set only after every load above has succeeded.
            available = true;
            hookFailureReason = null;
            plugin.getLogger().info("Paper Dialog API hooked.");
        } catch (ClassNotFoundException ex) {
            hookFailureReason = ex.getMessage();
            plugin.getLogger().warning("Paper Dialog API not found — " +
                "dialog features disabled: " + ex.getMessage());
        }
    }

    /**
     * Turns a null result into ClassNotFoundException, so all required loads share the single
     * catch in hook().
     */
    private static Class<?> loadPaperClass(String name) throws ClassNotFoundException {
        Class<?> loaded = PaperClasses.load(name);
        if (loaded == null) {
            throw new ClassNotFoundException(name);
        }
        return loaded;
    }

    /**
     * Prefers the nested class of DialogBase whose simple name matches. Otherwise it loads the
     * binary name with '$', which throws if that class is absent too.
     */
    private static Class<?> resolveAfterActionClass(Class<?> dialogBaseClass) throws ClassNotFoundException {
        if (dialogBaseClass != null) {
            for (Class<?> inner : dialogBaseClass.getDeclaredClasses()) {
                if ("DialogAfterAction".equals(inner.getSimpleName())) {
                    return inner;
                }
            }
        }
        return loadPaperClass("io.papermc.paper.registry.data.dialog.DialogBase$DialogAfterAction");
    }

    private static Method resolveBuilderMethod(Class<?> dialogBaseClass) throws NoSuchMethodException {
        return ServerAdventure.resolveBuilderMethod(dialogBaseClass);
    }

    public boolean isAvailable() {
        return available;
    }

    public String getHookFailureReason() {
        return hookFailureReason;
    }

    /**
     * Does nothing when unhooked or when the dialog is null. Reflection failures and runtime
     * exceptions are logged with the innermost cause instead of being thrown to the caller.
     */
    public void showDialog(Player player, Object dialog) {
        if (!available || dialog == null) {
            return;
        }
        try {
            Method showDialog = resolveShowDialogMethod(player.getClass(), dialog);
            showDialog.invoke(player, dialog);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            plugin.getLogger().warning("Failed to show dialog: " + rootMessage(ex));
        }
    }

    /**
     * Checks public one-parameter showDialog overloads in order of preference. A parameter type
     * that the dialog is an instance of wins at once. Next comes a type whose name equals the
     * loaded Dialog class name, compared by name rather than by class identity. Failing both, the
     * last overload whose parameter type name contains "Dialog" is used.
     */
    private Method resolveShowDialogMethod(Class<?> playerClass, Object dialog) throws NoSuchMethodException {
        Method fallback = null;
        for (Method method : playerClass.getMethods()) {
            if (!"showDialog".equals(method.getName()) || method.getParameterCount() != 1) {
                continue;
            }
            Class<?> parameter = method.getParameterTypes()[0];
            if (parameter.isInstance(dialog)) {
                return method;
            }
            if (dialogClass != null && parameter.getName().equals(dialogClass.getName())) {
                return method;
            }
            if (parameter.getName().contains("Dialog")) {
                fallback = method;
            }
        }
        if (fallback != null) {
            return fallback;
        }
        // Reached only when no overload matched any of the three checks.
        throw new NoSuchMethodException(playerClass.getName() + ".showDialog(Dialog)");
    }

    /**
     * Falls back to closeInventory when the player class has no public closeDialog, or when that
     * call fails reflectively.
     */
    public void closeDialog(Player player) {
        if (!available) {
            return;
        }
        try {
            Method closeDialog = player.getClass().getMethod("closeDialog");
            closeDialog.invoke(player);
        } catch (ReflectiveOperationException ex) {
            player.closeInventory();
        }
    }

    /**
     * Returns null when unhooked or when any step fails. Buttons are added to keyToButtonId while
     * the type is built, so after a failure the map may still hold entries from the partial build.
     */
    public Object buildDialog(DialogSession session, Map<String, String> keyToButtonId) {
        if (!available) {
            return null;
        }
        DialogDefinition definition = session.getDialog().getDefinition();
        DialogPlaceholderResolver resolver = session.getResolver();
        try {
            // The base is built before the type; only the type step registers button keys.
            Object dialogBase = buildDialogBase(definition, session, resolver);
            Object dialogType = buildDialogType(definition, session, resolver, keyToButtonId);
            return createDialog(dialogBase, dialogType);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            plugin.getLogger().warning("Failed to build dialog '" + definition.getId() + "': " + rootMessage(ex));
            return null;
        }
    }

    /**
     * Dialog.create takes a Consumer that receives a factory. The lambda calls empty() on it, then
     * sets base and type on the returned builder. Checked reflection exceptions are wrapped in
     * RuntimeException because a Consumer cannot throw them, and buildDialog catches that wrapper.
     */
    private Object createDialog(Object dialogBase, Object dialogType) throws ReflectiveOperationException {
        Method create = dialogClass.getMethod("create", Consumer.class);
        return create.invoke(null, (Consumer<Object>) factory -> {
            try {
                Object builder = invoke(factory, "empty");
                invoke(builder, "base", dialogBase);
                invoke(builder, "type", dialogType);
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    private Object buildDialogBase(DialogDefinition definition, DialogSession session,
                                   DialogPlaceholderResolver resolver) throws ReflectiveOperationException {
        // Every text goes through placeholder resolution before being parsed into a server
        // component.
        Object title = ServerAdventure.parse(resolver.resolve(definition.getTitle()));
        Object baseBuilder = beginDialogBaseBuilder(title);
        // externalTitle is set only when one is configured.
        if (definition.getExternalTitle() != null) {
            invoke(baseBuilder, "externalTitle", ServerAdventure.parse(resolver.resolve(definition.getExternalTitle())));
        }
        invoke(baseBuilder, "canCloseWithEscape", definition.isCanCloseWithEscape());
        invoke(baseBuilder, "afterAction", resolveAfterAction(definition.getAfterAction()));
        // body and inputs are passed to the builder only when non-empty.
        List<Object> bodies = buildBodies(definition, session, resolver);
        if (!bodies.isEmpty()) {
            invoke(baseBuilder, "body", bodies);
        }
        List<Object> inputs = buildInputs(definition, resolver);
        if (!inputs.isEmpty()) {
            invoke(baseBuilder, "inputs", inputs);
        }
        return invoke(baseBuilder, "build");
    }

    /**
     * First tries the static builder resolved by ServerAdventure on DialogBase. If that is
     * missing, it uses the DialogInstancesProvider singleton's dialogBaseBuilder, whose first
     * parameter is a component. When the provider class was never loaded, the original
     * NoSuchMethodException is rethrown.
     */
    private Object beginDialogBaseBuilder(Object title) throws ReflectiveOperationException {
        try {
            return resolveBuilderMethod(dialogBaseClass).invoke(null, title);
        } catch (NoSuchMethodException ex) {
            if (dialogInstancesProviderClass == null) {
                throw ex;
            }
            Object provider = dialogInstancesProviderClass.getMethod("instance").invoke(null);
            Method dialogBaseBuilder = ServerAdventure.resolveMethod(
                dialogInstancesProviderClass, "dialogBaseBuilder", ServerAdventure.componentClass(), 0);
            return dialogBaseBuilder.invoke(provider, title);
        }
    }

    /**
     * Maps the plugin enum to the Paper enum by constant name, so both must use the same names. A
     * name with no match throws IllegalArgumentException, which buildDialog catches as a
     * RuntimeException.
     */
    private Object resolveAfterAction(DialogDefinition.AfterAction action) throws ReflectiveOperationException {
        @SuppressWarnings("unchecked")
        Class<? extends Enum> enumClass = (Class<? extends Enum>) afterActionClass;
        return Enum.valueOf(enumClass, action.name());
    }

    /**
     * Body entries are handled in definition order. Types other than MESSAGE and ITEM are skipped
     * silently.
     */
    @SuppressWarnings("unchecked")
    private List<Object> buildBodies(DialogDefinition definition, DialogSession session,
                                     DialogPlaceholderResolver resolver) throws ReflectiveOperationException {
        List<Object> bodies = new ArrayList<>();
        // The one-argument plainMessage taking a component is required. The two-argument width
        // overload is optional and may be null.
        Method plainMessage = resolveComponentMethod(dialogBodyClass, "plainMessage", 1, 0);
        Method plainMessageWidth = resolveOptionalComponentMethod(dialogBodyClass, "plainMessage", 2, 0);
        for (DialogBodyDefinition bodyDef : definition.getBody()) {
            if (bodyDef.getType() == DialogBodyDefinition.BodyType.MESSAGE) {
                Object text = ServerAdventure.parse(resolver.resolve(bodyDef.getText()));
                // A positive width uses the width overload when it exists. For example, width 200
                // calls plainMessage(text, 200), while width 0 falls back to plainMessage(text).
                if (bodyDef.getWidth() > 0 && plainMessageWidth != null) {
                    bodies.add(plainMessageWidth.invoke(null, text, Integer.valueOf(bodyDef.getWidth())));
                } else {
                    bodies.add(plainMessage.invoke(null, text));
                }
            } else if (bodyDef.getType() == DialogBodyDefinition.BodyType.ITEM) {
                // Builds the ItemStack from the body's display map, resolving placeholders the
                // same way as text bodies.
                ItemDisplay display = DisplayConfigParser.parseDisplayMap(bodyDef.getItem());
                ItemStack stack = DisplayItems.build(plugin, display, resolver);
                Object itemBody = dialogBodyClass.getMethod("item", ItemStack.class).invoke(null, stack);
                // item(ItemStack) may return either a finished body or a builder; anything that is
                // not a DialogBody instance is finished with build().
                if (!isDialogBody(itemBody)) {
                    itemBody = invoke(itemBody, "build");
                }
                bodies.add(itemBody);
            }
        }
        return bodies;
    }

    private boolean isDialogBody(Object body) {
        return body != null && dialogBodyClass.isInstance(body);
    }

    /**
     * An unset label becomes an empty component. Each input factory is resolved by name, parameter
     * count and the position of the component parameter, here index 1 after the String key. Input
     * types with no case add nothing.
     */
    private List<Object> buildInputs(DialogDefinition definition, DialogPlaceholderResolver resolver)
        throws ReflectiveOperationException {
        List<Object> inputs = new ArrayList<>();
        Class<?> componentClass = ServerAdventure.componentClass();
        for (DialogInputDefinition input : definition.getInputDefinitions()) {
            Object label = input.getLabel() != null
                ? ServerAdventure.parse(resolver.resolve(input.getLabel()))
                : ServerAdventure.empty();
            switch (input.getType()) {
                case BOOLEAN -> {
                    Object boolBuilder = resolveComponentMethod(dialogInputClass, "bool", 2, 1)
                        .invoke(null, input.getKey(), label);
                    invoke(boolBuilder, "initial", input.getInitialBool());
                    // On boolean inputs, width goes through the no-throw helper, so a missing or
                    // failing width call is ignored here but not for the other input types.
                    invokeOptionalNoThrow(boolBuilder, "width", input.getWidth());
                    inputs.add(invoke(boolBuilder, "build"));
                }
                case TEXT -> {
                    Object textBuilder = resolveComponentMethod(dialogInputClass, "text", 2, 1)
                        .invoke(null, input.getKey(), label);
                    // A null initial text becomes the empty string before placeholder resolution.
                    invoke(textBuilder, "initial", resolver.resolve(input.getInitialText() != null ? input.getInitialText() : ""));
                    invoke(textBuilder, "maxLength", input.getMaxLength());
                    invoke(textBuilder, "width", input.getWidth());
                    // Multiline options are set only when requested, with both limits passed as
                    // null.
                    if (input.isMultiline()) {
                        invoke(textBuilder, "multiline", createMultilineOptions());
                    }
                    inputs.add(invoke(textBuilder, "build"));
                }
                case NUMBER_RANGE -> {
                    // The numberRange factory must have exactly (String, component, float, float);
                    // min and max are passed straight through.
                    Object numberBuilder = findNumberRangeMethod(dialogInputClass, componentClass)
                        .invoke(null, input.getKey(), label, input.getMin(), input.getMax());
                    invoke(numberBuilder, "step", input.getStep());
                    invoke(numberBuilder, "initial", input.getInitialNumber());
                    invoke(numberBuilder, "width", input.getWidth());
                    // labelFormat is passed as a raw string and only when configured.
                    if (input.getLabelFormat() != null) {
                        invoke(numberBuilder, "labelFormat", input.getLabelFormat());
                    }
                    inputs.add(invoke(numberBuilder, "build"));
                }
                case SINGLE_OPTION -> {
                    List<Object> entries = new ArrayList<>();
                    Class<?> entryClass = PaperClasses.loadRequired(
                        "io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput$OptionEntry");
                    // Each entry factory takes (id, display, initial) with the component at index
                    // 1. The display is null when an option has no display text.
                    Method entryCreate = resolveComponentMethod(entryClass, "create", 3, 1);
                    for (DialogInputDefinition.OptionDefinition option : input.getOptions()) {
                        Object display = option.getDisplay() != null
                            ? ServerAdventure.parse(resolver.resolve(option.getDisplay()))
                            : null;
                        entries.add(entryCreate.invoke(null, option.getId(), display, Boolean.valueOf(option.isInitial())));
                    }
                    Object optionBuilder = resolveComponentMethod(dialogInputClass, "singleOption", 3, 1)
                        .invoke(null, input.getKey(), label, entries);
                    invoke(optionBuilder, "width", input.getWidth());
                    inputs.add(invoke(optionBuilder, "build"));
                }
                default -> {
                }
            }
        }
        return inputs;
    }

    /**
     * NOTICE uses the one-button overload when a notice button is configured, and the no-argument
     * one otherwise. CONFIRMATION falls back to default buttons with ids yes and no. MULTI_ACTION
     * passes null as the exit button when none is configured, along with the configured column
     * count. Any other type becomes a plain notice.
     */
    private Object buildDialogType(DialogDefinition definition, DialogSession session,
                                   DialogPlaceholderResolver resolver,
                                   Map<String, String> keyToButtonId) throws ReflectiveOperationException {
        return switch (definition.getType()) {
            case NOTICE -> {
                DialogButtonDefinition notice = definition.getNoticeButton();
                if (notice != null) {
                    yield dialogTypeClass.getMethod("notice", actionButtonClass)
                        .invoke(null, buildActionButton(definition.getId(), notice, session, resolver, keyToButtonId));
                }
                yield dialogTypeClass.getMethod("notice").invoke(null);
            }
            case CONFIRMATION -> dialogTypeClass.getMethod("confirmation", actionButtonClass, actionButtonClass)
                .invoke(null,
                    buildActionButton(definition.getId(), definition.getYesButton() != null
                        ? definition.getYesButton() : defaultButton("yes", "<green>Yes"), session, resolver, keyToButtonId),
                    buildActionButton(definition.getId(), definition.getNoButton() != null
                        ? definition.getNoButton() : defaultButton("no", "<red>No"), session, resolver, keyToButtonId));
            case MULTI_ACTION -> {
                List<Object> actionButtons = new ArrayList<>();
                for (DialogButtonDefinition button : definition.getButtons()) {
                    actionButtons.add(buildActionButton(definition.getId(), button, session, resolver, keyToButtonId));
                }
                // A null exit is passed straight to multiAction.
                Object exit = definition.getExitButton() != null
                    ? buildActionButton(definition.getId(), definition.getExitButton(), session, resolver, keyToButtonId)
                    : null;
                yield dialogTypeClass.getMethod("multiAction", List.class, actionButtonClass, int.class)
                    .invoke(null, actionButtons, exit, definition.getColumns());
            }
            case DIALOG_LIST -> buildDialogListType(definition, session, resolver, keyToButtonId);
            default -> dialogTypeClass.getMethod("notice").invoke(null);
        };
    }

    /**
     * Makes one button per listed dialog id, with ids list_0, list_1 and so on in list order. For
     * example, the list [shop, info] gives list_0 labelled shop and list_1 labelled info. The
     * optional exit button and column count are handled as in MULTI_ACTION.
     */
    private Object buildDialogListType(DialogDefinition definition, DialogSession session,
                                       DialogPlaceholderResolver resolver,
                                       Map<String, String> keyToButtonId) throws ReflectiveOperationException {
        List<Object> listButtons = new ArrayList<>();
        int index = 0;
        for (String dialogId : definition.getDialogList()) {
            String buttonId = "list_" + index++;
            DialogButtonDefinition button = new DialogButtonDefinition(
                buttonId,
                "<white>" + dialogId,
                "<gray>Open " + dialogId,
                definition.getButtonWidth(),
                dialogId,
                new ArrayList<>());
            // The button is indexed in the session before buildActionButton registers its key.
            session.indexButton(button);
            listButtons.add(buildActionButton(definition.getId(), button, session, resolver, keyToButtonId));
        }
        Object exit = definition.getExitButton() != null
            ? buildActionButton(definition.getId(), definition.getExitButton(), session, resolver, keyToButtonId)
            : null;
        return dialogTypeClass.getMethod("multiAction", List.class, actionButtonClass, int.class)
            .invoke(null, listButtons, exit, definition.getColumns());
    }

    /**
     * Default buttons are 150 wide, with no tooltip, null as the fifth constructor argument and an
     * empty list.
     */
    private DialogButtonDefinition defaultButton(String id, String text) {
        return new DialogButtonDefinition(id, text, null, 150, null, new ArrayList<>());
    }

    /**
     * Each button's key has namespace drateno and value dialog/<dialogId>/<buttonId>; dialog shop
     * with button buy gives dialog/shop/buy. The key's string form is stored in both the caller's
     * map and the session before the button is built. A repeated button id in one dialog therefore
     * yields the same key and replaces the earlier entry.
     */
    private Object buildActionButton(String dialogId, DialogButtonDefinition button, DialogSession session,
                                     DialogPlaceholderResolver resolver,
                                     Map<String, String> keyToButtonId) throws ReflectiveOperationException {
        Object key = ServerAdventure.key("drateno", "dialog/" + dialogId + "/" + button.getId());
        String keyString = ServerAdventure.keyAsString(key);
        keyToButtonId.put(keyString, button.getId());
        session.registerButtonKey(keyString, button.getId());
        Object dialogAction = createCustomClickAction(key);
        // The builder takes the parsed label as its only parameter, at index 0.
        Object buttonBuilder = resolveComponentMethod(actionButtonClass, "builder", 1, 0)
            .invoke(null, ServerAdventure.parse(resolver.resolve(button.getText())));
        if (button.getTooltip() != null) {
            invoke(buttonBuilder, "tooltip", ServerAdventure.parse(resolver.resolve(button.getTooltip())));
        }
        invoke(buttonBuilder, "width", button.getWidth());
        invoke(buttonBuilder, "action", dialogAction);
        return invoke(buttonBuilder, "build");
    }

    /**
     * Prefers the exact customClick(Key, BinaryTagHolder) method, passing null as the tag payload.
     * Without BinaryTagHolder, it uses any two-parameter customClick whose first parameter accepts
     * the key. Throws NoSuchMethodException when neither exists.
     */
    private Object createCustomClickAction(Object key) throws ReflectiveOperationException {
        if (binaryTagHolderClass != null) {
            return dialogActionClass.getMethod("customClick", ServerAdventure.keyClass(), binaryTagHolderClass)
                .invoke(null, key, null);
        }
        for (Method method : dialogActionClass.getMethods()) {
            if ("customClick".equals(method.getName()) && method.getParameterCount() == 2) {
                var types = method.getParameterTypes();
                if (types[0].isInstance(key)) {
                    return method.invoke(null, key, null);
                }
            }
        }
        throw new NoSuchMethodException("DialogAction.customClick");
    }

    /**
     * Returns the player only when the event's common connection is a PlayerGameConnection. Any
     * other connection type, a null connection or a reflective failure gives null. The connection
     * class is looked up again on each call.
     */
    public Player resolvePlayer(Object event) {
        try {
            Object connection = event.getClass().getMethod("getCommonConnection").invoke(event);
            if (connection == null) {
                return null;
            }
            Class<?> gameConnectionClass = PaperClasses.load(
                "io.papermc.paper.connection.PlayerGameConnection");
            if (gameConnectionClass == null || !gameConnectionClass.isInstance(connection)) {
                return null;
            }
            return (Player) gameConnectionClass.getMethod("getPlayer").invoke(connection);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Adventure keys are converted with the same keyAsString used when buttons are registered, so
     * the result can be looked up in keyToButtonId. Other identifiers fall back to String.valueOf,
     * and a null identifier stays null.
     */
    public String resolveClickKey(Object event) {
        try {
            Object key = event.getClass().getMethod("getIdentifier").invoke(event);
            if (ServerAdventure.isKey(key)) {
                return ServerAdventure.keyAsString(key);
            }
            return key != null ? String.valueOf(key) : null;
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    /**
     * Returns an empty map when the event has no response view, the view lacks a public
     * no-argument getKeys, the keys are not Iterable, or reflection fails. Each key is read
     * through the untyped readViewValue.
     */
    public Map<String, String> readInputValues(Object event) {
        Map<String, String> values = new HashMap<>();
        try {
            Object view = event.getClass().getMethod("getDialogResponseView").invoke(event);
            if (view == null) {
                return values;
            }
            Method getKeys = null;
            for (Method method : view.getClass().getMethods()) {
                if (method.getName().equals("getKeys") && method.getParameterCount() == 0) {
                    getKeys = method;
                    break;
                }
            }
            if (getKeys != null) {
                Object keys = getKeys.invoke(view);
                if (keys instanceof Iterable<?> iterable) {
                    for (Object key : iterable) {
                        String keyName = String.valueOf(key);
                        values.put(keyName, readViewValue(view, keyName));
                    }
                    // Because the keys are inserted into a HashMap, the iteration order of the
                    // result is not the view's key order.
                    return values;
                }
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return values;
    }

    /**
     * Tries getters in a fixed order: getBoolean, getText, getFloat, then getOption. The first
     * usable result wins, and a missing getter counts as no value. For example, a numeric input
     * that answers only getFloat with 3.0 yields "3". Returns the empty string for a null view, a
     * null or empty key, no value, or a reflection failure.
     */
    public String readViewValue(Object view, String key) {
        if (view == null || key == null || key.isEmpty()) {
            return "";
        }
        try {
            Object bool = invokeOptional(view, "getBoolean", key);
            if (bool instanceof Boolean) {
                return String.valueOf(bool);
            }
            Object text = invokeOptional(view, "getText", key);
            if (text != null) {
                return String.valueOf(text);
            }
            Object floatVal = invokeOptional(view, "getFloat", key);
            if (floatVal instanceof Number) {
                return formatNumber((Number) floatVal);
            }
            Object option = invokeOptional(view, "getOption", key);
            return option != null ? String.valueOf(option) : "";
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    /**
     * Reads only the getter that matches the declared input type, and SINGLE_OPTION is read
     * through getText like TEXT. Returns the empty string for a null view or input, a missing key,
     * a mismatched value type or a reflection failure.
     */
    public String readViewValue(Object view, DialogInputDefinition input) {
        if (view == null || input == null || input.getKey() == null || input.getKey().isEmpty()) {
            return "";
        }
        String key = input.getKey();
        try {
            return switch (input.getType()) {
                case BOOLEAN -> {
                    Object bool = invokeOptional(view, "getBoolean", key);
                    yield bool instanceof Boolean ? String.valueOf(bool) : "";
                }
                case TEXT, SINGLE_OPTION -> {
                    Object text = invokeOptional(view, "getText", key);
                    yield text != null ? String.valueOf(text) : "";
                }
                case NUMBER_RANGE -> {
                    Object number = invokeOptional(view, "getFloat", key);
                    yield number instanceof Number ? formatNumber((Number) number) : "";
                }
                default -> "";
            };
        } catch (ReflectiveOperationException ignored) {
            return "";
        }
    }

    /**
     * Whole values print without a decimal part, so 5.0 gives "5" and 2.5 gives "2.5". NaN fails
     * the rint comparison and prints as "NaN".
     */
    private static String formatNumber(Number number) {
        double value = number.doubleValue();
        if (Math.rint(value) == value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    /**
     * A missing single-String method gives null. An exception thrown by the getter itself still
     * comes out as InvocationTargetException.
     */
    private Object invokeOptional(Object target, String methodName, String key) throws ReflectiveOperationException {
        try {
            return target.getClass().getMethod(methodName, String.class).invoke(target, key);
        } catch (NoSuchMethodException ex) {
            return null;
        }
    }

    /**
     * Calls create with null for both Integer arguments, and returns null on reflective failure.
     */
    private Object createMultilineOptions() {
        try {
            Class<?> optionsClass = PaperClasses.loadRequired(
                "io.papermc.paper.registry.data.dialog.input.TextDialogInput$MultilineOptions");
            return optionsClass.getMethod("create", Integer.class, Integer.class).invoke(null, null, null);
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    /**
     * Same lookup as the optional variant, but throws with a name/count message such as
     * "...DialogInput.text/2".
     */
    private static Method resolveComponentMethod(Class<?> type, String name, int parameterCount, int componentIndex)
        throws NoSuchMethodException {
        Method method = resolveOptionalComponentMethod(type, name, parameterCount, componentIndex);
        if (method == null) {
            throw new NoSuchMethodException(type.getName() + "." + name + "/" + parameterCount);
        }
        return method;
    }

    /**
     * Returns a public method with the given name and parameter count whose parameter at
     * componentIndex is the server component class, compared by name. A negative index accepts the
     * first name-and-count match. Since getMethods has no fixed order, the pick among several
     * matches is not fixed either. Returns null when nothing matches.
     */
    private static Method resolveOptionalComponentMethod(Class<?> type, String name, int parameterCount, int componentIndex) {
        String componentName = ServerAdventure.componentClass().getName();
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != parameterCount) {
                continue;
            }
            if (componentIndex >= 0) {
                Class<?> param = method.getParameterTypes()[componentIndex];
                if (componentName.equals(param.getName())) {
                    return method;
                }
            } else {
                return method;
            }
        }
        return null;
    }

    /**
     * Swallows reflective and runtime failures, so a missing optional setter leaves the builder
     * unchanged.
     */
    private static void invokeOptionalNoThrow(Object target, String method, Object... args) {
        try {
            invoke(target, method, args);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /**
     * First tries an exact lookup using parameter types from ServerAdventure.resolveParameterType.
     * If that fails, it tries each public method with the same name and argument count, skipping
     * any whose invoke rejects the arguments with IllegalArgumentException. If none accepts them,
     * the original NoSuchMethodException is rethrown. An exception thrown inside a candidate comes
     * out as InvocationTargetException and ends the search.
     */
    private static Object invoke(Object target, String method, Object... args) throws ReflectiveOperationException {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = ServerAdventure.resolveParameterType(args[i]);
        }
        try {
            return target.getClass().getMethod(method, types).invoke(target, args);
        } catch (NoSuchMethodException ex) {
            for (Method candidate : target.getClass().getMethods()) {
                if (!candidate.getName().equals(method) || candidate.getParameterCount() != args.length) {
                    continue;
                }
                try {
                    return candidate.invoke(target, args);
                } catch (IllegalArgumentException ignored) {
                }
            }
            throw ex;
        }
    }

    /**
     * Matches the exact signature (String, component, float, float), comparing the component
     * parameter by class name; otherwise it throws NoSuchMethodException.
     */
    private static Method findNumberRangeMethod(Class<?> dialogInputClass, Class<?> componentClass)
        throws NoSuchMethodException {
        String componentName = componentClass.getName();
        for (Method method : dialogInputClass.getMethods()) {
            if ("numberRange".equals(method.getName()) && method.getParameterCount() == 4) {
                Class<?>[] params = method.getParameterTypes();
                if (params[0] == String.class
                    && componentName.equals(params[1].getName())
                    && params[2] == float.class
                    && params[3] == float.class) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException("DialogInput.numberRange");
    }

    /**
     * Follows getCause to the innermost throwable, so wrapper exceptions are peeled off. For
     * example, a RuntimeException wrapping an InvocationTargetException that wraps
     * IllegalStateException("x") gives "IllegalStateException: x".
     */
    private static String rootMessage(Throwable ex) {
        Throwable cause = ex;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        if (cause.getMessage() != null) {
            return cause.getClass().getSimpleName() + ": " + cause.getMessage();
        }
        return cause.getClass().getSimpleName();
    }

}
