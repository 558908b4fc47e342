/*
 * Shows a toast notification to a player, trying three routes in order. The first is a reflective
 * sendToast(ItemStack, String, String, String) call on the player object. The second is a one-off
 * advancement packet built through server internals. The last is an action bar message with the
 * toast sound. Title and description are converted to legacy-formatted text through MessageUtil
 * before any route runs. Whether sendToast exists is probed once and kept in two static fields
 * shared by all calls, while the internals route is retried on every call.
 */
package com.drateno.util;

import com.drateno.DrateNoPlugin;
import com.drateno.libs.kyori.adventure.text.Component;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Shows advancement-style toasts when supported, otherwise falls back to an action bar message.
 */
public final class ToastUtil {

    /**
     * Null means not yet probed, and true means sendToast was found. It becomes false after any
     * reflective failure, which skips the first route for all later calls.
     */
    private static Boolean toastSupported;
    /**
     * Set together with toastSupported = true on the first successful lookup.
     */
    private static java.lang.reflect.Method sendToastMethod;

    private ToastUtil() {
    }

    public static void send(DrateNoPlugin plugin, Player player, String title, String description, Material icon, String frame) {
        String resolvedTitle = MessageUtil.parseToLegacy(title);
        // A null description becomes "", so later routes never receive null for it.
        String resolvedDescription = description != null ? MessageUtil.parseToLegacy(description) : "";

        if (tryPaperToast(player, resolvedTitle, resolvedDescription, icon, frame)) {
            return;
        }

        if (tryAdvancementToast(player, resolvedTitle, resolvedDescription, icon)) {
            return;
        }

        // The dash and description are appended only when the description is non-empty, e.g.
        // "Quest done — Talk to the guard". UI_TOAST_IN then plays at volume 1 and pitch 1.
        MessageUtil.audience(player).sendActionBar(Component.text(resolvedTitle + (resolvedDescription.isEmpty() ? "" : " \u2014 " + resolvedDescription)));
        player.playSound(player.getLocation(), org.bukkit.Sound.UI_TOAST_IN, 1f, 1f);
    }

    private static boolean tryPaperToast(Player player, String title, String description, Material icon, String frame) {
        try {
            // The probe runs only while both fields are unset. A missing method throws
            // NoSuchMethodException, which the catch records as unsupported.
            if (sendToastMethod == null && toastSupported == null) {
                sendToastMethod = player.getClass().getMethod("sendToast", ItemStack.class, String.class, String.class, String.class);
                toastSupported = true;
            }

            if (!Boolean.TRUE.equals(toastSupported) || sendToastMethod == null) {
                return false;
            }

            // A null icon becomes a nether star. A null frame becomes "goal", and any other frame
            // is lower-cased.
            ItemStack stack = new ItemStack(icon != null ? icon : Material.NETHER_STAR);
            sendToastMethod.invoke(player, stack, title, description, frame != null ? frame.toLowerCase() : "goal");
            return true;
        } catch (ReflectiveOperationException ex) {
            // Failures during invoke also land here, so one failed call disables this route for
            // good.
            toastSupported = false;
            return false;
        }
    }

    private static boolean tryAdvancementToast(Player player, String title, String description, Material icon) {
        try {
            // Builds a one-off advancement through server internals and sends it to the player's connection.
            Class<?> craftPlayerClass = Class.forName("org.bukkit.craftbukkit.entity.CraftPlayer");
            // Players that are not CraftPlayer instances skip the internals route entirely.
            if (!craftPlayerClass.isInstance(player)) {
                return false;
            }

            Object handle = craftPlayerClass.getMethod("getHandle").invoke(player);
            Object connection = handle.getClass().getField("connection").get(handle);
            Class<?> advancementClass = Class.forName("net.minecraft.advancements.Advancement");
            Class<?> displayClass = Class.forName("net.minecraft.advancements.DisplayInfo");
            Class<?> itemStackClass = Class.forName("net.minecraft.world.item.ItemStack");
            Class<?> craftItemStackClass = Class.forName("org.bukkit.craftbukkit.inventory.CraftItemStack");
            Class<?> resourceLocationClass = Class.forName("net.minecraft.resources.ResourceLocation");

            // The icon is converted to a server-internal item copy for DisplayInfo.
            Object nmsItem = craftItemStackClass.getMethod("asNMSCopy", ItemStack.class).invoke(null, new ItemStack(icon != null ? icon : Material.NETHER_STAR));
            java.lang.reflect.Constructor<?> displayCtor = displayClass.getDeclaredConstructor(
                    itemStackClass,
                    String.class,
                    String.class,
                    resourceLocationClass,
                    Class.forName("net.minecraft.advancements.FrameType"),
                    boolean.class,
                    boolean.class,
                    boolean.class
            );
            displayCtor.setAccessible(true);
            // This route always uses the GOAL frame; the frame argument is not passed here.
            Object frameType = Enum.valueOf((Class<Enum>) Class.forName("net.minecraft.advancements.FrameType"), "GOAL");
            Object display = displayCtor.newInstance(nmsItem, title, description, null, frameType, true, true, false);

            // The id's path holds a random UUID under the "drateno" namespace, so each toast gets
            // a distinct advancement id.
            Object advancement = advancementClass.getConstructor(resourceLocationClass, displayClass)
                    .newInstance(resourceLocationClass.getConstructor(String.class, String.class).newInstance("drateno", "toast/" + UUID.randomUUID()), display);

            Class<?> packetClass = Class.forName("net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket");
            // Constructors are looked up by exact parameter types. A server with a different
            // signature throws here and falls through to the action bar.
            Object packet = packetClass.getConstructor(boolean.class, Collection.class, java.util.Set.class, Map.class, boolean.class)
                    .newInstance(false, Collections.singleton(advancement), Collections.emptySet(), Collections.emptyMap(), false);

            connection.getClass().getMethod("send", Class.forName("net.minecraft.network.protocol.Packet")).invoke(connection, packet);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
