/*
 * On servers where ServerVersion reports dialog support, loads Paper's custom click event by name,
 * registers a handler for it, and sends clicks whose key contains "drateno:dialog/" to the
 * clicking player's open dialog session. The handler gets the click key and the player through the
 * dialog manager's API bridge. It then collects input values, first from the event's own
 * parameters and otherwise by reading each defined input from the response view, which it fetches
 * by reflection. isRegistered reports whether registration went through.
 */
package com.drateno.listener;

import com.drateno.DrateNoPlugin;
import com.drateno.dialog.DialogInputDefinition;
import com.drateno.dialog.DialogSession;
import com.drateno.util.PaperClasses;
import com.drateno.util.ServerVersion;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;

public final class DialogListener implements Listener {

    private final DrateNoPlugin plugin;
    private boolean registered;

    public DialogListener(DrateNoPlugin plugin) {
        this.plugin = plugin;
        // Registration runs in the constructor, so the listener is either live or known to be
        // unavailable once built; registered stays false when dialogs are unsupported or the event
        // class is absent.
        registerCustomClickEvent();
    }

    private void registerCustomClickEvent() {
        if (!ServerVersion.supportsDialogs()) {
            return;
        }
        try {
            // The event is loaded by name and registered dynamically, so this listener needs no
            // compile-time reference to a class that some servers lack.
            Class<? extends Event> clickClass = PaperClasses.loadRequired(
                    "io.papermc.paper.event.player.PlayerCustomClickEvent")
                    .asSubclass(Event.class);
            // The executor ignores its listener argument and passes every event of the loaded type
            // to handleCustomClick.
            EventExecutor executor = new EventExecutor() {
                @Override
                public void execute(org.bukkit.event.Listener listener, Event event) {
                    handleCustomClick(event);
                }
            };
            plugin.getServer().getPluginManager().registerEvent(clickClass, this,
                    EventPriority.NORMAL, executor, plugin);
            registered = true;
        } catch (ClassNotFoundException ignored) {
            plugin.getLogger().info("PlayerCustomClickEvent not found — dialog button handling disabled.");
        }
    }

    private void handleCustomClick(Event event) {
        String clickKey = plugin.getDialogManager().getApiBridge().resolveClickKey(event);
        // This is a substring test, so any key that contains the marker matches wherever it sits;
        // clicks that belong to other plugins return here.
        if (clickKey == null || !clickKey.contains("drateno:dialog/")) {
            return;
        }
        Player player = plugin.getDialogManager().getApiBridge().resolvePlayer(event);
        if (player == null) {
            return;
        }
        DialogSession session = plugin.getDialogManager().getSession(player);
        if (session == null) {
            return;
        }

        Map<String, String> inputValues = new HashMap<>();

        Map<String, String> paramValues = plugin.getDialogManager().getApiBridge().readInputValues(event);
        // Parameter values win outright, and view values are read only when the bridge returns an
        // empty map, so the two sources are never merged.
        if (!paramValues.isEmpty()) {
            inputValues.putAll(paramValues);
        } else {
            for (DialogInputDefinition input : session.getDialog().getDefinition().getInputDefinitions()) {
                String value = plugin.getDialogManager().getApiBridge().readViewValue(getView(event), input);
                // Null and empty view values are dropped, so an untouched field leaves its key
                // absent rather than mapped to "".
                if (value != null && !value.isEmpty()) {
                    inputValues.put(input.getKey(), value);
                }
            }
        }

        session.handleButtonClick(clickKey, inputValues);
    }

    private Object getView(Event event) {
        try {
            // Any reflective failure gives null, which is then passed on to readViewValue.
            return event.getClass().getMethod("getDialogResponseView").invoke(event);
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    public boolean isRegistered() {
        return registered;
    }
}
