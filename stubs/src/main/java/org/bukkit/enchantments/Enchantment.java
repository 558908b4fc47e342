/*
 * Stand-in for org.bukkit.enchantments.Enchantment: the common enchantments, found by key or by name
 * (modern or legacy Bukkit name).
 */
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;

public abstract class Enchantment {

    /**
     * Only the vanilla keys listed below are known, and Bukkit's constants such as
     * Enchantment.SHARPNESS are absent.
     */
    private static final Map<String, Enchantment> BY_KEY = new LinkedHashMap<>();
    private static final Map<String, String> LEGACY_NAMES = Map.of(
            "DURABILITY", "unbreaking",
            "DAMAGE_ALL", "sharpness",
            "DIG_SPEED", "efficiency",
            "LOOT_BONUS_BLOCKS", "fortune",
            "LOOT_BONUS_MOBS", "looting",
            "PROTECTION_ENVIRONMENTAL", "protection",
            "ARROW_DAMAGE", "power",
            "ARROW_INFINITE", "infinity");

    static {
        for (String key : new String[] {"protection", "fire_protection", "feather_falling", "blast_protection",
                "projectile_protection", "respiration", "aqua_affinity", "thorns", "depth_strider", "frost_walker",
                "sharpness", "smite", "bane_of_arthropods", "knockback", "fire_aspect", "looting", "sweeping_edge",
                "efficiency", "silk_touch", "unbreaking", "fortune", "power", "punch", "flame", "infinity",
                "luck_of_the_sea", "lure", "loyalty", "impaling", "riptide", "channeling", "multishot",
                "quick_charge", "piercing", "mending", "vanishing_curse", "binding_curse", "soul_speed",
                "swift_sneak", "density", "breach", "wind_burst"}) {
            BY_KEY.put(key, new Enchantment(NamespacedKey.minecraft(key)) { });
        }
    }

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        // Any namespace but minecraft gives null here, while Bukkit's registry can also hold
        // data-pack enchantments.
        return key == null || !NamespacedKey.MINECRAFT.equals(key.getNamespace()) ? null : BY_KEY.get(key.getKey());
    }

    /** By name: {@code UNBREAKING} or the legacy {@code DURABILITY}; null when unknown. */
    public static Enchantment getByName(String name) {
        if (name == null) {
            return null;
        }
        String upper = name.toUpperCase(Locale.ROOT);
        String key = LEGACY_NAMES.getOrDefault(upper, upper.toLowerCase(Locale.ROOT));
        return BY_KEY.get(key);
    }

    @Override
    public String toString() {
        return key.getKey();
    }
}
