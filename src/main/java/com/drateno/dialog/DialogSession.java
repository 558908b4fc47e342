/*
 * Ties one shown dialog to one player and maps the keys reported on a click back to configured
 * buttons. The constructor indexes every button by id; show passes this session and the key-to-id
 * map to the bridge to build the dialog, and then displays it. A click stores the submitted input
 * values for the placeholder resolver and then either opens another dialog or runs the button's
 * actions.
 */
package com.drateno.dialog;

import com.drateno.DrateNoPlugin;
import com.drateno.action.ActionDefinition;
import com.drateno.action.ActionExecutor;
import com.drateno.hook.dialog.DialogApiBridge;
import com.drateno.session.DialogPlaceholderResolver;
import com.drateno.session.MenuOpenContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

public final class DialogSession {

    private final DrateNoPlugin plugin;
    private final EndDialog dialog;
    private final Player player;
    private final MenuOpenContext context;
    private final ActionExecutor actionExecutor;
    private final DialogApiBridge apiBridge;
    private final DialogPlaceholderResolver resolver;
    /**
     * Click key to button id; the map is handed to the bridge in show and can also be filled
     * through registerButtonKey.
     */
    private final Map<String, String> buttonKeyToId = new HashMap<>();
    /**
     * Button id to definition; a later button with the same id replaces an earlier one, indexed in
     * the order notice, yes, no, exit, then the listed buttons.
     */
    private final Map<String, DialogButtonDefinition> buttonsById = new HashMap<>();

    /**
     * Replaced with a new map on each click rather than changed in place, and the resolver is
     * given each new map.
     */
    private Map<String, String> lastInputValues = new HashMap<>();

    public DialogSession(
            DrateNoPlugin plugin,
            EndDialog dialog,
            Player player,
            MenuOpenContext context,
            DialogApiBridge apiBridge,
            ActionExecutor actionExecutor) {
        this.plugin = plugin;
        this.dialog = dialog;
        this.player = player;
        this.context = context;
        this.apiBridge = apiBridge;
        this.actionExecutor = actionExecutor;
        // The resolver starts with the empty initial input map.
        this.resolver = new DialogPlaceholderResolver(plugin, player, dialog.getDefinition(), context, lastInputValues);
        indexButtons();
    }

    private void indexButtons() {
        DialogDefinition definition = dialog.getDefinition();
        indexButton(definition.getNoticeButton());
        indexButton(definition.getYesButton());
        indexButton(definition.getNoButton());
        indexButton(definition.getExitButton());
        for (DialogButtonDefinition button : definition.getButtons()) {
            indexButton(button);
        }
    }

    public void indexButton(DialogButtonDefinition button) {
        if (button != null) {
            buttonsById.put(button.getId(), button);
        }
    }

    public void registerButtonKey(String key, String buttonId) {
        buttonKeyToId.put(key, buttonId);
    }

    public void show() {
        Object built = apiBridge.buildDialog(this, buttonKeyToId);
        if (built != null) {
            apiBridge.showDialog(player, built);
        }
    }

    public void close() {
        apiBridge.closeDialog(player);
    }

    /**
     * An unknown key or button id returns quietly before the stored input values are touched.
     */
    public void handleButtonClick(String key, Map<String, String> inputValues) {
        String buttonId = buttonKeyToId.get(key);
        if (buttonId == null) {
            return;
        }
        DialogButtonDefinition button = buttonsById.get(buttonId);
        if (button == null) {
            return;
        }

        // Copying detaches the stored inputs from the caller's map; null input becomes an empty
        // map.
        lastInputValues = inputValues != null ? new HashMap<>(inputValues) : new HashMap<>();
        resolver.setInputValues(lastInputValues);

        // A non-empty openDialogId takes priority: this dialog is closed, the target opens with
        // the same args, and the button's actions are not run.
        if (button.getOpenDialogId() != null && !button.getOpenDialogId().isEmpty()) {
            close();
            plugin.getDialogManager().openDialog(player, button.getOpenDialogId(), context.getArgs());
            return;
        }

        List<ActionDefinition> actions = button.getActions();
        if (actions != null && !actions.isEmpty()) {
            actionExecutor.executeDialog(player, this, actions);
        }
    }

    public EndDialog getDialog() {
        return dialog;
    }

    public Player getPlayer() {
        return player;
    }

    public MenuOpenContext getContext() {
        return context;
    }

    public DialogPlaceholderResolver getResolver() {
        return resolver;
    }

    /**
     * Returns a copy so callers cannot change the stored inputs.
     */
    public Map<String, String> getLastInputValues() {
        return new HashMap<>(lastInputValues);
    }
}
