/*
 * Turns a texture value into a skin URL and, by reflection, builds a player profile with that skin
 * and sets it as the head's owner profile. A blank or unreadable texture ends the work before
 * anything is built, and any reflective, URL or runtime failure on the way is swallowed silently.
 */
package com.drateno.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Head textures through the player profile API, reached by reflection so that a server without it is skipped.
 */
public final class SkullUtil {

    private static final Pattern URL_PATTERN = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"");

    private SkullUtil() {
    }

    /** Sets the skin of a head from the base64 {@code textures} property or the skin URL itself. */
    public static void applyTexture(SkullMeta skull, String texture) {
        String url = toSkinUrl(texture);
        if (url == null) {
            return;
        }
        try {
            Class<?> profileType = Class.forName("org.bukkit.profile.PlayerProfile");
            Class<?> texturesType = Class.forName("org.bukkit.profile.PlayerTextures");
            // The id is derived from the URL, so one skin always gives the same profile id; with
            // an id set, the profile needs no name.
            UUID id = UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8));
            Object profile = Bukkit.class.getMethod("createPlayerProfile", UUID.class, String.class)
                    .invoke(null, id, null);
            Object textures = profileType.getMethod("getTextures").invoke(profile);
            // A decoded value that is not a valid URL makes the URL constructor throw
            // MalformedURLException, caught below.
            texturesType.getMethod("setSkin", URL.class).invoke(textures, new URL(url));
            profileType.getMethod("setTextures", texturesType).invoke(profile, textures);
            skull.getClass().getMethod("setOwnerProfile", profileType).invoke(skull, profile);
        } catch (ReflectiveOperationException | MalformedURLException | RuntimeException ignored) {
            // Server without the profile API
        }
    }

    private static String toSkinUrl(String texture) {
        if (texture == null || texture.isBlank()) {
            return null;
        }
        String trimmed = texture.trim();
        // A value that already is an http or https URL is used as it stands.
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return trimmed;
        }
        try {
            // Otherwise the value is decoded as base64 JSON and the first "url" string anywhere in
            // it is taken; text that is not base64 makes decode throw IllegalArgumentException,
            // giving null.
            String json = new String(Base64.getDecoder().decode(trimmed), StandardCharsets.UTF_8);
            Matcher matcher = URL_PATTERN.matcher(json);
            return matcher.find() ? matcher.group(1) : null;
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
