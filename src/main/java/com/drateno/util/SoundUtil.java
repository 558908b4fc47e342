/*
 * Plays a sound to a player from a text name, which may be an enum-style name, a dotted path or a
 * namespaced key. play trims the name and calls resolveSound. resolveSound tries the Sound enum
 * first. If the server exposes Registry.SOUNDS, it then tries a lazily built map from upper-cased
 * registry keys to sounds, and then a reflective Registry.SOUNDS lookup. If none of these yields a
 * Sound, the name is rewritten as a lower-case resource path and passed to the string overload of
 * playSound.
 */
package com.drateno.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Plays Bukkit sounds by name (supports enum-style names and namespaced keys).
 */
public final class SoundUtil {

    /**
     * Probed once at class initialization. When false, every registry lookup returns null and the
     * cache stays empty.
     */
    private static final boolean REGISTRY_SOUNDS = hasRegistrySounds();
    /**
     * Null until the first registry lookup. Keys are legacy-style names, so the registry key
     * "entity.player.levelup" is stored as "ENTITY_PLAYER_LEVELUP".
     */
    private static Map<String, Sound> legacyRegistryCache;

    private SoundUtil() {
    }

    /**
     * A null player or a blank name does nothing. The trimmed text feeds both resolution and the
     * resource-path fallback.
     */
    public static void play(Player player, String soundName, float volume, float pitch) {
        if (player == null || soundName == null || soundName.trim().isEmpty()) {
            return;
        }

        String raw = soundName.trim();
        Sound sound = resolveSound(raw);
        Location location = player.getLocation();

        if (sound != null) {
            player.playSound(location, sound, volume, pitch);
            return;
        }

        // Unknown to the API: play it by resource path instead.
        player.playSound(location, toResourcePath(raw), volume, pitch);
    }

    private static Sound resolveSound(String name) {
        // The enum runs first, so a name matching an enum constant never reaches reflection.
        Sound fromEnum = resolveSoundEnum(name);
        if (fromEnum != null) {
            return fromEnum;
        }
        return resolveSoundFromRegistry(name);
    }

    private static Sound resolveSoundEnum(String name) {
        try {
            // valueOf throws IllegalArgumentException for unknown names, and the catch turns that
            // into null. For example, "minecraft:entity.player.levelup" becomes
            // "ENTITY_PLAYER_LEVELUP".
            return Sound.valueOf(toLegacyEnumName(name));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static Sound resolveSoundFromRegistry(String name) {
        if (!REGISTRY_SOUNDS) {
            return null;
        }
        ensureLegacyRegistryCache();
        // Uses the same normalization as the enum lookup, so "Entity.Player.Levelup" and
        // "entity_player_levelup" hit the same entry.
        Sound cached = legacyRegistryCache.get(toLegacyEnumName(name));
        if (cached != null) {
            return cached;
        }
        // On a cache miss, calls Registry.SOUNDS.get with a NamespacedKey built from the name. A
        // null or non-Sound result, or any reflective failure, gives null.
        try {
            Class<?> registryClass = Class.forName("org.bukkit.Registry");
            Object sounds = registryClass.getField("SOUNDS").get(null);
            java.lang.reflect.Method getMethod = sounds.getClass().getMethod("get", NamespacedKey.class);
            Object sound = getMethod.invoke(sounds, toNamespacedKey(name));
            if (!(sound instanceof Sound)) {
                return null;
            }
            return (Sound) sound;
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    private static void ensureLegacyRegistryCache() {
        if (legacyRegistryCache != null) {
            return;
        }
        synchronized (SoundUtil.class) {
            // Rechecked under the lock so concurrent first callers build the map only once.
            if (legacyRegistryCache != null) {
                return;
            }
            // Assigned before the REGISTRY_SOUNDS check, so an empty map still marks the cache as
            // built when the registry is absent.
            legacyRegistryCache = new HashMap<>();
            if (!REGISTRY_SOUNDS) {
                return;
            }
            try {
                Class<?> registryClass = Class.forName("org.bukkit.Registry");
                Object sounds = registryClass.getField("SOUNDS").get(null);
                Iterable<?> iterable = (Iterable<?>) sounds;
                for (Object entry : iterable) {
                    if (!(entry instanceof Sound)) {
                        continue;
                    }
                    Sound sound = (Sound) entry;
                    NamespacedKey key = readSoundKey(sound);
                    if (key == null) {
                        continue;
                    }
                    // Mirrors toLegacyEnumName, turning dots and hyphens into underscores. If two
                    // keys normalize alike, the later entry overwrites the earlier one.
                    String legacy = key.getKey().toUpperCase(Locale.ROOT).replace('.', '_').replace('-', '_');
                    legacyRegistryCache.put(legacy, sound);
                }
            } catch (ReflectiveOperationException ignored) {
                // Registry iteration unavailable.
            }
        }
    }

    /**
     * Uses getKeyOrThrow when that method exists and falls back to getKey otherwise. Any exception
     * from getKey yields null, and the caller skips that entry.
     */
    private static NamespacedKey readSoundKey(Sound sound) {
        try {
            java.lang.reflect.Method getKeyOrThrow = sound.getClass().getMethod("getKeyOrThrow");
            return (NamespacedKey) getKeyOrThrow.invoke(sound);
        } catch (ReflectiveOperationException ignored) {
            try {
                return sound.getKey();
            } catch (Exception ignored2) {
                return null;
            }
        }
    }

    /**
     * Drops everything up to the first colon, upper-cases the rest and turns dots and hyphens into
     * underscores. For example, "minecraft:block.note-block.harp" becomes "BLOCK_NOTE_BLOCK_HARP".
     */
    private static String toLegacyEnumName(String name) {
        String normalized = name;
        int colon = normalized.indexOf(':');
        if (colon >= 0) {
            normalized = normalized.substring(colon + 1);
        }
        if (normalized.contains(".")) {
            normalized = normalized.toUpperCase(Locale.ROOT).replace('.', '_');
        } else {
            normalized = normalized.toUpperCase(Locale.ROOT);
        }
        return normalized.replace('-', '_');
    }

    /**
     * Namespace and path are lower-cased, and underscores in the path become dots, so
     * "Custom:My_Sound" becomes custom:my.sound. An all-lower-case dotted name keeps its
     * underscores under the minecraft namespace. Any other name becomes, for example,
     * "ENTITY_PLAYER_LEVELUP" to minecraft:entity.player.levelup.
     */
    private static NamespacedKey toNamespacedKey(String name) {
        if (name.contains(":")) {
            String[] parts = name.split(":", 2);
            return new NamespacedKey(parts[0].toLowerCase(Locale.ROOT), parts[1].toLowerCase(Locale.ROOT).replace('_', '.'));
        }
        if (name.contains(".") && name.equals(name.toLowerCase(Locale.ROOT))) {
            return NamespacedKey.minecraft(name);
        }
        return NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT).replace('_', '.'));
    }

    /**
     * Follows the same three cases as toNamespacedKey but returns a string, and namespaced names
     * are only lower-cased, keeping their underscores.
     */
    private static String toResourcePath(String name) {
        if (name.contains(":")) {
            return name.toLowerCase(Locale.ROOT);
        }
        if (name.contains(".") && name.equals(name.toLowerCase(Locale.ROOT))) {
            return name;
        }
        return name.toLowerCase(Locale.ROOT).replace('_', '.');
    }

    private static boolean hasRegistrySounds() {
        try {
            Class<?> registryClass = Class.forName("org.bukkit.Registry");
            // Only checks that the field exists; its value is read later by each lookup.
            registryClass.getField("SOUNDS");
            return true;
        } catch (ReflectiveOperationException ex) {
            return false;
        }
    }
}
