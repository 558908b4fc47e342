/*
 * Stand-in for CraftBukkit's player: name, offline-mode UUID, operator status and permission grants, the
 * messages, sounds and toasts received, a 36-slot inventory, the cursor, the open view, the dialog shown and the
 * servers the proxy sent them to. Public, with public members: the plug-in calls sendToast, showDialog and
 * closeDialog by reflection.
 */
package com.drateno.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.drateno.stubs.dialog.DialogConsole;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayer implements Player {

    /** A sound the player heard. */
    public record Heard(String sound, float volume, float pitch) {
    }

    /** A toast the player was shown (title and description without colour codes). */
    public record Toast(Material icon, String title, String description, String frame) {
    }

    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final Map<String, Boolean> grants = new LinkedHashMap<>();
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final StandInView ownView;
    private final List<String> messages = new ArrayList<>();
    private final List<Heard> sounds = new ArrayList<>();
    private final List<Toast> toasts = new ArrayList<>();
    private final List<String> serversSentTo = new ArrayList<>();
    private boolean op;
    private boolean online = true;
    private StandInView view;
    private boolean closing;
    private ItemStack cursor;
    private Object dialog;

    StandInPlayer(StandInServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.uniqueId = StandInServer.offlineUuid(name);
        this.op = op;
        this.ownView = new StandInView(this, new StandInInventory(this, InventoryType.CRAFTING,
                InventoryType.CRAFTING.getDefaultSize(), "Crafting"));
        this.view = ownView;
    }

    /** Prints a line of what the player is shown. */
    void show(String text) {
        for (String line : text.split("\n", -1)) {
            server.print("[" + name + "] " + line);
        }
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) {
            return;
        }
        messages.add(message);
        show(StandInServer.plain(message));
    }

    /** The messages received, colour codes removed. */
    public List<String> getMessages() {
        List<String> plain = new ArrayList<>();
        messages.forEach(message -> plain.add(StandInServer.plain(message)));
        return Collections.unmodifiableList(plain);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOffline() {
        online = false;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    /** Grants (true) or denies (false) a permission explicitly. */
    public void setPermission(String node, boolean value) {
        grants.put(node.toLowerCase(Locale.ROOT), value);
    }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(grants, op, node);
    }

    @Override
    public Location getLocation() {
        return new Location(server.getWorld(), 0.5, 64, 0.5);
    }

    @Override
    public World getWorld() {
        return server.getWorld();
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        playSound(location, sound.getKey().getKey(), volume, pitch);
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        // Only records and prints the sound and ignores the location, whereas CraftBukkit has the
        // client play it there.
        sounds.add(new Heard(sound, volume, pitch));
        show("sound " + sound + " (volume " + volume + ", pitch " + pitch + ")");
    }

    /** The sounds heard, by resource path (e.g. {@code ui.button.click}). */
    public List<Heard> getSounds() {
        return Collections.unmodifiableList(sounds);
    }

    /** Shows an advancement toast (Paper's toast member, reached by reflection). */
    public void sendToast(ItemStack icon, String title, String description, String frame) {
        Material material = icon != null ? icon.getType() : Material.AIR;
        String plainTitle = StandInServer.plain(title);
        String plainDescription = description == null ? "" : StandInServer.plain(description);
        toasts.add(new Toast(material, plainTitle, plainDescription, frame));
        String text = plainTitle + (plainDescription.isEmpty() ? "" : " \u2014 " + plainDescription);
        show("toast (" + frame + ", " + material + "): " + text);
    }

    public List<Toast> getToasts() {
        return Collections.unmodifiableList(toasts);
    }

    /** Shows a Paper dialog. */
    public void showDialog(Object shown) {
        dialog = shown;
        show("dialog shown:\n" + DialogConsole.describe(shown));
    }

    public void closeDialog() {
        if (dialog != null) {
            dialog = null;
            show("dialog closed");
        }
    }

    /** The dialog shown, or null. */
    public Object getShownDialog() {
        return dialog;
    }

    /** The proxy answering {@code /server <name>}. */
    void sendToServer(String serverName) {
        serversSentTo.add(serverName);
        server.print("[proxy] sent " + name + " to server " + serverName);
    }

    /** The servers the proxy sent the player to, in order. */
    public List<String> getServersSentTo() {
        return Collections.unmodifiableList(serversSentTo);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The open view; the player's own (a 5-slot crafting grid over the inventory) when nothing is open. */
    @Override
    public StandInView getOpenInventory() {
        return view;
    }

    /** Whether a container view (not the player's own) is open. */
    public boolean hasContainerOpen() {
        return view != ownView;
    }

    /** Opens the inventory, closing the one open before (with its InventoryCloseEvent). */
    @Override
    public InventoryView openInventory(Inventory opened) {
        if (!(opened instanceof StandInInventory top) || opened == inventory) {
            throw new IllegalArgumentException("Cannot open " + opened);
        }
        closeOpenView();
        view = new StandInView(this, top);
        show("opened \"" + StandInServer.plain(view.getTitle()) + "\" (" + top.getType() + ", " + top.getSize()
                + " slots)");
        return view;
    }

    @Override
    public void closeInventory() {
        closeOpenView();
    }

    /** Fires InventoryCloseEvent for the open container, then puts the cursor back into the inventory. */
    private void closeOpenView() {
        if (view == ownView || closing) {
            return;
        }
        StandInView closed = view;
        show("closed \"" + StandInServer.plain(closed.getTitle()) + "\"");
        closing = true;
        try {
            server.getPluginManager().callEvent(new InventoryCloseEvent(closed));
        } finally {
            closing = false;
        }
        if (view == closed) {
            view = ownView;
        }
        if (cursor != null) {
            ItemStack carried = cursor;
            cursor = null;
            for (ItemStack leftover : inventory.addItem(carried).values()) {
                getWorld().dropItemNaturally(getLocation(), leftover);
            }
        }
    }

    /** The cursor's stack (its own, so changes show), AIR when empty. */
    @Override
    public ItemStack getItemOnCursor() {
        return cursor != null && cursor.getAmount() > 0 ? cursor : new ItemStack(Material.AIR, 0);
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    /** The cursor's stack or null, for the vanilla click rules. */
    ItemStack cursor() {
        if (cursor != null && cursor.getAmount() <= 0) {
            cursor = null;
        }
        return cursor;
    }

    /** Sets the cursor to this very stack (no copy), for the vanilla click rules. */
    void cursor(ItemStack item) {
        cursor = item == null || item.getAmount() <= 0 ? null : item;
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }
}
