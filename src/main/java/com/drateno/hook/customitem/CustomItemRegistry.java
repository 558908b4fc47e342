/*
 * Central entry point for custom items. It holds one adapter per source, routes creation and
 * identification to the matching adapter, and reports which sources are usable. Adapters start
 * disabled, so hook() or refresh() must run first; until then every lookup returns null or false.
 * Matching compares ids loosely, ignoring case and namespace prefixes.
 */
package com.drateno.hook.customitem;

import com.drateno.DrateNoPlugin;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public final class CustomItemRegistry {
    private final DrateNoPlugin plugin;
    /**
     * EnumMap iterates in enum declaration order (Oraxen, Nexo, ItemsAdder), which sets the
     * priority in getItemId(ItemStack).
     */
    private final Map<CustomItemSource, CustomItemHook> hooks = new EnumMap<>(CustomItemSource.class);

    public CustomItemRegistry(DrateNoPlugin plugin) {
        this.plugin = plugin;
        hooks.put(CustomItemSource.ORAXEN, new OraxenHook(plugin));
        hooks.put(CustomItemSource.NEXO, new NexoHook(plugin));
        hooks.put(CustomItemSource.ITEMSADDER, new ItemsAdderHook(plugin));
    }

    public void hook() {
        for (CustomItemHook hook : hooks.values()) {
            // Only reflection-based adapters have a hook step; each resets and re-checks its
            // plugin, so calling this again reflects plugins that appeared or vanished since.
            if (hook instanceof ReflectionCustomItemHook) {
                ((ReflectionCustomItemHook) hook).hook();
            }
        }
    }

    public void refresh() {
        hook();
    }

    public boolean isEnabled(CustomItemSource source) {
        CustomItemHook hook = hooks.get(source);
        return hook != null && hook.isEnabled();
    }

    public int getEnabledCount() {
        int count = 0;
        for (CustomItemHook hook : hooks.values()) {
            if (hook.isEnabled()) count++;
        }
        return count;
    }

    public String getEnabledSummary() {
        StringBuilder builder = new StringBuilder();
        for (CustomItemSource source : CustomItemSource.values()) {
            if (!isEnabled(source)) continue;
            if (builder.length() > 0) builder.append(", ");
            // Builds the label from the constant name, e.g. ITEMSADDER becomes "Itemsadder", not
            // the plugin name "ItemsAdder".
            builder.append(source.name().charAt(0))
                    .append(source.name().substring(1).toLowerCase(Locale.ROOT));
        }
        // Returns null rather than an empty string when no source is enabled.
        return builder.length() > 0 ? builder.toString() : null;
    }

    public ItemStack createItem(CustomItemReference reference) {
        if (reference == null) return null;
        CustomItemHook hook = hooks.get(reference.getSource());
        // A missing or disabled source logs a warning; an unknown id on an enabled source returns
        // null from the adapter without a warning here.
        if (hook == null || !hook.isEnabled()) {
            plugin.getLogger().warning("Custom item '" + reference.toConfigValue()
                    + "' requested but " + reference.getSource().getPluginName() + " is not available.");
            return null;
        }
        return hook.createItem(reference.getId());
    }

    public ItemStack createItem(String raw) {
        // Text that does not parse gives a null reference, so this returns null silently.
        return createItem(CustomItemReference.parse(raw));
    }

    public String getItemId(ItemStack item, CustomItemSource source) {
        CustomItemHook hook = hooks.get(source);
        if (hook == null || !hook.isEnabled() || item == null) return null;
        return hook.getItemId(item);
    }

    public String getItemId(ItemStack item) {
        if (item == null) return null;
        // The first enabled adapter that recognises the item wins, checked in enum order.
        for (CustomItemHook hook : hooks.values()) {
            if (!hook.isEnabled()) continue;
            String id = hook.getItemId(item);
            if (id != null) return id;
        }
        return null;
    }

    public boolean matches(ItemStack item, CustomItemReference reference) {
        if (item == null || reference == null) return false;
        String actual = getItemId(item, reference.getSource());
        if (actual == null) return false;
        return idsEqual(actual, reference.getId());
    }

    public boolean matches(ItemStack item, CustomItemSource source, String configuredId) {
        // A blank configured id makes the reference null, so the match is false.
        return matches(item, CustomItemReference.fromField(source, configuredId));
    }

    // Case-insensitive; a namespaced actual id also matches an expected id equal to its last segment.
    private static boolean idsEqual(String actual, String expected) {
        if (actual == null || expected == null) return false;
        if (actual.equalsIgnoreCase(expected)) return true;
        String normalizedActual = actual.toLowerCase(Locale.ROOT);
        String normalizedExpected = expected.toLowerCase(Locale.ROOT);
        // E.g. actual "mypack:ruby" matches expected "ruby", and expected "pack:ruby" matches
        // actual "my:pack:ruby".
        if (normalizedActual.endsWith(":" + normalizedExpected)) return true;
        if (!normalizedExpected.contains(":") && normalizedActual.contains(":")) {
            // E.g. actual "a:b:ruby" yields the segment after the last colon, "ruby".
            return normalizedActual.substring(normalizedActual.lastIndexOf(':') + 1).equals(normalizedExpected);
        }
        return false;
    }
}
