package com.drateno.util;

import com.drateno.libs.kyori.adventure.text.Component;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Updates an open inventory title in place without closing the view.
 *
 * <p>Preserves the same {@link Inventory} instance — only the window/view title changes. Never
 * calls {@code player.closeInventory()}.
 *
 * <p>Format: caller passes the resolved MiniMessage string (e.g. after placeholder + animation).
 * A component-based title setter is preferred when available; otherwise a legacy {@code String}
 * title is used.
 */
public final class InventoryTitleUtil {

    /**
     * Reflective setters are looked up once per class load and reused for every update.
     */
    private static Method setTitleStringMethod;
    private static Method setTitleComponentMethod;
    private static boolean checked;

    private InventoryTitleUtil() { }

    /**
     * @param resolvedMiniMessage MiniMessage string with {@code %placeholders%} already resolved
     */
    public static void updateTitle(Player player, Inventory inventory, String resolvedMiniMessage) {
        if (player == null || inventory == null || resolvedMiniMessage == null) {
            return;
        }
        InventoryView view = player.getOpenInventory();
        // Acts only while this exact inventory is still the top of the player's open view.
        // Otherwise the title of a different view would be changed.
        if (view == null || view.getTopInventory() != inventory) {
            return;
        }
        // The flag is set before the lookups run, so a lookup that fails is never retried.
        detectMethods();
        try {
            // The component setter wins when both were found. The String setter is only the
            // fallback.
            if (setTitleComponentMethod != null) {
                Component component = MessageUtil.parse(resolvedMiniMessage);
                setTitleComponentMethod.invoke(view, component);
            } else if (setTitleStringMethod != null) {
                // The String setter receives legacy section-code text, not MiniMessage.
                setTitleStringMethod.invoke(view, MessageUtil.toLegacy(resolvedMiniMessage));
            }
        } catch (ReflectiveOperationException ignored) {
            // Title could not be updated in place
        }
    }

    private static void detectMethods() {
        if (checked) {
            return;
        }
        checked = true;
        try {
            setTitleStringMethod = InventoryView.class.getMethod("setTitle", String.class);
        } catch (NoSuchMethodException ignored) { }
        try {
            // The newer title(...) name is tried before setTitle(Component).
            setTitleComponentMethod = InventoryView.class.getMethod("title", Component.class);
        } catch (NoSuchMethodException ignored) {
            try {
                setTitleComponentMethod = InventoryView.class.getMethod("setTitle", Component.class);
            } catch (NoSuchMethodException ignored2) { }
        }
    }
}
