/*
 * Keeps the registry of loaded dialogs under lowercased ids and at most one open DialogSession per
 * player UUID. Opening a dialog checks server support and the API bridge, looks up the dialog,
 * runs its open requirement, closes any existing session for the player, and then shows a new
 * session built from the given args. The same bridge and action executor are handed to every
 * session. clear and closeAll close open sessions before emptying their maps.
 */
package com.drateno.dialog;

import com.drateno.DrateNoPlugin;
import com.drateno.action.ActionExecutor;
import com.drateno.hook.dialog.DialogApiBridge;
import com.drateno.requirement.RequirementChecker;
import com.drateno.session.MenuOpenContext;
import com.drateno.util.MessageUtil;
import com.drateno.util.PaperClasses;
import com.drateno.util.ServerVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class DialogManager {

    private final DrateNoPlugin plugin;
    /**
     * Keys are lowercased ids, so lookups ignore case, and registering another dialog with the
     * same id in any case replaces the first.
     */
    private final Map<String, EndDialog> dialogs = new HashMap<>();
    private final Map<UUID, DialogSession> sessions = new HashMap<>();
    private final DialogApiBridge apiBridge;
    private final ActionExecutor actionExecutor;
    private final RequirementChecker requirementChecker;

    public DialogManager(DrateNoPlugin plugin) {
        this.plugin = plugin;
        this.apiBridge = new DialogApiBridge(plugin);
        this.actionExecutor = new ActionExecutor(plugin);
        this.requirementChecker = new RequirementChecker(plugin);
    }

    public DialogApiBridge getApiBridge() {
        return apiBridge;
    }

    public void register(EndDialog dialog) {
        dialogs.put(dialog.getId().toLowerCase(), dialog);
    }

    public EndDialog getDialog(String id) {
        if (id == null) return null;
        return dialogs.get(id.toLowerCase());
    }

    /**
     * Returns a copy so callers can iterate while dialogs are registered or cleared.
     */
    public Collection<EndDialog> getDialogs() {
        return new ArrayList<>(dialogs.values());
    }

    public int getDialogCount() {
        return dialogs.size();
    }

    public boolean isSupported() {
        // Requires a dialog-capable server version and a successful bridge init.
        return ServerVersion.supportsDialogs() && apiBridge.isAvailable();
    }

    /**
     * A failure reason longer than 48 characters, e.g. 60, is cut to its first 45 plus "...",
     * giving 48 characters in the label.
     */
    public String getSupportLabel() {
        if (isSupported()) {
            return getDialogCount() + " loaded";
        }
        if (!ServerVersion.supportsDialogs()) {
            if (PaperClasses.isPaperServer()) {
                return "Dialog API class missing";
            }
            return "Requires Paper 1.21.6+";
        }
        String reason = apiBridge.getHookFailureReason();
        if (reason != null && !reason.isEmpty()) {
            if (reason.length() > 48) {
                reason = reason.substring(0, 45) + "...";
            }
            return "API init failed (" + reason + ")";
        }
        return "API init failed";
    }

    public void clear() {
        closeAll();
        dialogs.clear();
    }

    public void closeAll() {
        // Closes each session from a copy of the values, then empties the map in a single step.
        for (DialogSession session : new ArrayList<>(sessions.values())) {
            session.close();
        }
        sessions.clear();
    }

    public void closeSession(Player player) {
        DialogSession session = sessions.remove(player.getUniqueId());
        if (session != null) {
            session.close();
        }
    }

    public DialogSession getSession(Player player) {
        return sessions.get(player.getUniqueId());
    }

    public boolean openDialog(Player player, String dialogId) {
        return openDialog(player, dialogId, new ArrayList<>());
    }

    /**
     * Checks in this order, each failing with a message to the player: server version, API bridge,
     * then dialog id; only the bridge failure also logs a warning.
     */
    public boolean openDialog(Player player, String dialogId, List<String> args) {
        if (!ServerVersion.supportsDialogs()) {
            MessageUtil.send(player, "<red>Dialogs require Paper 1.21.6+ (detected: <white>"
                    + ServerVersion.getVersionLabel() + "<red>).");
            return false;
        }
        if (!apiBridge.isAvailable()) {
            MessageUtil.send(player, "<red>Dialog API failed to initialize. Check the server console when DrateNo enabled.");
            plugin.getLogger().warning("Dialog open blocked \u2014 API bridge unavailable on "
                    + ServerVersion.getVersionLabel());
            return false;
        }
        EndDialog dialog = getDialog(dialogId);
        if (dialog == null) {
            MessageUtil.send(player, "<red>Dialog not found: <white>" + dialogId);
            return false;
        }
        return openDialog(player, dialog, args);
    }

    /**
     * Repeats the support check because this overload can be called directly with an EndDialog; a
     * failed requirement returns false and leaves any open session in place.
     */
    public boolean openDialog(Player player, EndDialog dialog, List<String> args) {
        if (!isSupported()) {
            MessageUtil.send(player, "<red>Dialogs are not supported on this server version.");
            return false;
        }
        if (!requirementChecker.checkAndDeny(player, dialog.getDefinition().getOpenRequirement())) {
            return false;
        }

        // The previous session is removed from the map and closed before the new one is stored.
        closeSession(player);
        // Each opened dialog gets a fresh context built from the given args and 0.
        MenuOpenContext context = new MenuOpenContext(args, 0);
        DialogSession session = new DialogSession(plugin, dialog, player, context, apiBridge, actionExecutor);
        sessions.put(player.getUniqueId(), session);
        // show runs after the session is stored, so getSession already returns it while the bridge
        // builds and shows the dialog.
        session.show();
        return true;
    }
}
