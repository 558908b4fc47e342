/*
 * Applies a menu definition's click rules to inventory events whose top inventory belongs to a
 * MenuSession, and ends the session on close or quit. A click is checked in order: outside the
 * window, a shift-click from the player inventory into input slots, the bottom-inventory cancel
 * rule, and finally a top-inventory click. Top clicks take one of two paths depending on whether
 * the input system is enabled. With inputs enabled, every top click and every drag that touches
 * the top is cancelled, and the session moves items itself. Player data is unloaded on each quit.
 */
package com.drateno.listener;

import com.drateno.DrateNoPlugin;
import com.drateno.click.MenuClickType;
import com.drateno.menu.MenuSession;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public final class MenuListener implements Listener {

    private final DrateNoPlugin plugin;

    public MenuListener(DrateNoPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * ignoreCancelled skips clicks that an earlier handler already cancelled; only inventories
     * that the menu manager maps to a session are affected.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        MenuSession session = plugin.getMenuManager().getSessionByInventory(event.getView().getTopInventory());
        if (session == null) return;

        boolean inputEnabled = session.getMenu().getDefinition().getInputSystem().isEnabled();

        // A null clicked inventory means a click outside the window; when both flags are set,
        // closing wins over cancelling.
        if (event.getClickedInventory() == null) {
            if (session.getMenu().getDefinition().isCloseOnOutsideClick()) {
                player.closeInventory();
            } else if (session.getMenu().getDefinition().isCancelAllClicks()) {
                event.setCancelled(true);
            }
            return;
        }

        boolean topInventory = event.getClickedInventory().equals(event.getView().getTopInventory());
        boolean playerInventory = event.getClickedInventory().getType() == InventoryType.PLAYER;

        // The event is cancelled and the session works on a clone; if the session accepts it, the
        // clicked slot is set to what is left of the clone, or emptied when nothing is left.
        if (playerInventory && inputEnabled && event.isShiftClick()) {
            ItemStack current = event.getCurrentItem();
            if (current != null && current.getType() != Material.AIR) {
                event.setCancelled(true);
                ItemStack copy = current.clone();
                if (session.handleShiftToInput(copy)) {
                    if (copy.getAmount() <= 0) {
                        event.setCurrentItem(null);
                    } else {
                        event.setCurrentItem(copy);
                    }
                }
                // This returns whether or not the session accepted the item, so a shift-click on a
                // real item never reaches the later handling; a shift-click on air falls through.
                return;
            }
        }

        // A double click below collects matching stacks from the menu too, display copies included
        if (playerInventory && (session.getMenu().getDefinition().isCancelBottomInventory() || event.getClick() == ClickType.DOUBLE_CLICK)) {
            event.setCancelled(true);
            return;
        }

        // Clicks that reach here outside the top inventory are left to the server.
        if (!topInventory) {
            return;
        }

        // getSlot is the index within the clicked inventory, here the top one, so it matches the
        // menu's slot numbers.
        int slot = event.getSlot();

        if (inputEnabled) {
            // The click is cancelled first so the server never moves items in the top inventory
            // while inputs are enabled; the session updates contents itself.
            event.setCancelled(true);

            if (session.isInputSlot(slot)) {
                ItemStack cursor = event.getCursor();
                if (cursor != null && cursor.getType() != Material.AIR) {
                    // The cursor is written back afterwards because handleInputPlace may have
                    // shrunk the stack in place; an amount of zero or less clears it.
                    session.handleInputPlace(slot, cursor);
                    if (cursor.getAmount() <= 0) {
                        event.getView().setCursor(null);
                    } else {
                        event.getView().setCursor(cursor);
                    }
                    return;
                }

                // With an empty cursor, clicking a filled input slot takes its item; clicking an
                // empty input slot does nothing.
                ItemStack current = event.getCurrentItem();
                if (current != null && current.getType() != Material.AIR) {
                    session.handleInputTake(slot);
                }
                return;
            }

            // fromBukkit can return null, and such clicks are ignored.
            MenuClickType clickType = MenuClickType.fromBukkit(event.getClick(), event.isShiftClick());
            if (clickType != null) {
                session.handleClick(slot, clickType);
            }
            return;
        }

        // Without inputs, cancelling is optional, so with cancelAllClicks off items can still move
        // while click handling runs.
        if (session.getMenu().getDefinition().isCancelAllClicks()) {
            event.setCancelled(true);
        }

        MenuClickType clickType = MenuClickType.fromBukkit(event.getClick(), event.isShiftClick());
        if (clickType == null) return;

        session.handleClick(slot, clickType);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        MenuSession session = plugin.getMenuManager().getSessionByInventory(event.getView().getTopInventory());
        if (session == null) return;

        if (session.getMenu().getDefinition().getInputSystem().isEnabled()) {
            // Raw slots below the top inventory's size belong to the top. For a 27-slot menu, raw
            // slots 0 to 26 are the menu and 27 and up are the player's inventory.
            int size = event.getView().getTopInventory().getSize();
            boolean touchesTop = false;
            for (int raw : event.getRawSlots()) {
                if (raw < size) {
                    touchesTop = true;
                    break;
                }
            }
            // A drag that touches the top is cancelled as a whole, including the slots it covers
            // in the bottom; the session receives every raw slot and the cursor item from before
            // the drag.
            if (touchesTop) {
                event.setCancelled(true);
                session.handleInputDrag(event.getRawSlots(), event.getOldCursor());
            }
            return;
        }

        if (session.getMenu().getDefinition().isCancelAllClicks()) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;

        MenuSession session = plugin.getMenuManager().getSession(player);
        if (session == null) return;

        // Closing an inventory other than the session's own leaves the session open.
        if (!session.getInventory().equals(event.getInventory())) {
            return;
        }

        // Tasks are cancelled before the manager drops the session, here and on quit.
        session.cancelTasks();
        plugin.getMenuManager().closeSession(player);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        MenuSession session = plugin.getMenuManager().getSession(player);
        if (session != null) {
            session.cancelTasks();
            plugin.getMenuManager().closeSession(player);
        }
        // Unload runs on every quit, whether or not a menu was open.
        plugin.getPlayerDataStore().unload(player.getUniqueId());
    }
}
