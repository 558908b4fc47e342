/*
 * Keeps the registry of menus keyed by lowercased id, plus one live MenuSession per player UUID.
 * openMenu checks that the menu is enabled, builds the open context from the arguments and checks
 * the open requirement. It then closes any existing session before creating, storing, refreshing
 * and showing the new one. closeSession and closeAll return input items and cancel tasks for each
 * session they remove, and clear closes every session before dropping the menus.
 */
package com.drateno.menu;

import com.drateno.DrateNoPlugin;
import com.drateno.requirement.RequirementChecker;
import com.drateno.session.MenuOpenContext;
import com.drateno.util.MessageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class MenuManager {

    private final DrateNoPlugin plugin;
    private final Map<String, Menu> menus = new HashMap<>();
    private final Map<UUID, MenuSession> sessions = new HashMap<>();

    public MenuManager(DrateNoPlugin plugin) {
        this.plugin = plugin;
    }

    public void register(Menu menu) {
        // Keys are lowercased, so ids differing only in case collide and the later registration
        // replaces the earlier one.
        menus.put(menu.getId().toLowerCase(), menu);
    }

    public void clear() {
        closeAll();
        menus.clear();
    }

    public Menu getMenu(String id) {
        if (id == null) {
            return null;
        }
        // The lookup lowercases too, which makes ids case-insensitive.
        return menus.get(id.toLowerCase());
    }

    public Collection<Menu> getMenus() {
        return Collections.unmodifiableCollection(menus.values());
    }

    public int getMenuCount() {
        return menus.size();
    }

    public boolean openMenu(Player player, Menu menu) {
        return openMenu(player, menu, new ArrayList<>());
    }

    public boolean openMenu(Player player, Menu menu, List<String> args) {
        if (menu == null || !menu.getDefinition().isEnabled()) {
            return false;
        }

        MenuOpenContext context = buildContext(menu, args);
        RequirementChecker checker = new RequirementChecker(plugin);
        if (!checker.checkAndDeny(player, menu.getDefinition().getOpenRequirement())) {
            return false;
        }

        // The previous session is closed only after the requirement passes, so a denied open
        // leaves the current session in place.
        closeSession(player);
        MenuSession session = new MenuSession(plugin, menu, player, context);
        sessions.put(player.getUniqueId(), session);
        // The session is refreshed before openInventory, so the refresh has run by the time the
        // player sees the inventory.
        session.refresh();
        player.openInventory(session.getInventory());
        session.playOpenSound();
        return true;
    }

    public boolean openMenu(Player player, String menuId) {
        return openMenu(player, menuId, new ArrayList<>());
    }

    public boolean openMenu(Player player, String menuId, List<String> args) {
        Menu menu = getMenu(menuId);
        if (menu == null) {
            MessageUtil.send(player, "<red>Menu not found: <white>" + menuId);
            return false;
        }
        return openMenu(player, menu, args);
    }

    private MenuOpenContext buildContext(Menu menu, List<String> args) {
        // Copies the args so that removing the page argument never changes the caller's list.
        List<String> safeArgs = args != null ? new ArrayList<>(args) : new ArrayList<>();
        int maxPage = PaginationHelper.computeMaxPage(menu.getDefinition());
        int startPage = menu.getDefinition().getPagination().getStartPage();

        if (menu.getDefinition().getPagination().isEnabled() && !safeArgs.isEmpty()) {
            try {
                // The first arg is a 1-based page: with maxPage 4, "3" gives page 2 and is
                // removed, "10" clamps to 4, "0" clamps to 0, and "abc" leaves the args untouched.
                int pageFromArg = Integer.parseInt(safeArgs.get(0)) - 1;
                startPage = Math.max(0, Math.min(pageFromArg, maxPage));
                safeArgs = new ArrayList<>(safeArgs.subList(1, safeArgs.size()));
            } catch (NumberFormatException ignored) {
                // first argument is not a page number; keep all args as they are
            }
        }
        // Clamps again so that a configured start page outside 0..maxPage, or one kept when no
        // page argument parsed, still lands in range.
        startPage = Math.max(0, Math.min(startPage, maxPage));
        return new MenuOpenContext(safeArgs, startPage);
    }

    public MenuSession getSession(Player player) {
        return sessions.get(player.getUniqueId());
    }

    public MenuSession getSessionByInventory(Inventory inventory) {
        if (inventory == null) {
            return null;
        }
        if (!(inventory.getHolder() instanceof MenuHolder)) {
            return null;
        }
        return ((MenuHolder) inventory.getHolder()).getSession();
    }

    public void closeSession(Player player) {
        MenuSession session = sessions.remove(player.getUniqueId());
        if (session != null) {
            session.returnInputItems();
            session.cancelTasks();
        }
    }

    public void closeAll() {
        // Keys are copied to an array first because the loop removes entries from the map it
        // walks.
        for (UUID uuid : sessions.keySet().toArray(new UUID[0])) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null) {
                player.closeInventory();
            }
            MenuSession session = sessions.remove(uuid);
            // The null check covers a session already gone from the map by the time remove runs.
            if (session != null) {
                session.returnInputItems();
                session.cancelTasks();
            }
        }
    }
}
