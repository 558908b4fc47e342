/*
 * Caches the global menu defaults from config.yml in fields, so other code reads plain values
 * instead of querying YAML. load re-reads the file from disk and overwrites every field. The
 * getters return whatever the last load stored, so calling them before any load yields Java
 * defaults: null, false or 0.
 */
package com.drateno.config;

import com.drateno.DrateNoPlugin;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Reads the flat {@code settings} section of {@code config.yml}.
 */
public final class MainConfig {

    private final DrateNoPlugin plugin;

    private String prefix;
    private boolean debug;
    private String defaultClickSound;
    private float defaultSoundVolume;
    private float defaultSoundPitch;
    private boolean cancelAllClicks;
    private boolean cancelBottomInventory;
    private int defaultRefreshInterval;

    public MainConfig(DrateNoPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * reloadConfig comes first so edits made on disk since startup are seen; each key falls back
     * to the literal default when it is absent.
     */
    public void load() {
        plugin.reloadConfig();
        FileConfiguration cfg = plugin.getConfig();

        prefix = cfg.getString("settings.prefix", "<dark_gray>[<gradient:#ff6b6b:#4ecdc4>DrateNo</gradient><dark_gray>] ");
        debug = cfg.getBoolean("settings.debug", false);
        defaultClickSound = cfg.getString("settings.default-click-sound", "UI_BUTTON_CLICK");
        // The YAML number is read as a double and narrowed to float, so a written 0.5 is stored as
        // 0.5f.
        defaultSoundVolume = (float) cfg.getDouble("settings.default-sound-volume", 1.0);
        defaultSoundPitch = (float) cfg.getDouble("settings.default-sound-pitch", 1.0);
        cancelAllClicks = cfg.getBoolean("settings.cancel-all-clicks", true);
        cancelBottomInventory = cfg.getBoolean("settings.cancel-bottom-inventory", true);
        defaultRefreshInterval = cfg.getInt("settings.default-refresh-interval", 0);
    }

    public String getPrefix() { return prefix; }
    public boolean isDebug() { return debug; }
    public String getDefaultClickSound() { return defaultClickSound; }
    public float getDefaultSoundVolume() { return defaultSoundVolume; }
    public float getDefaultSoundPitch() { return defaultSoundPitch; }
    public boolean isCancelAllClicks() { return cancelAllClicks; }
    public boolean isCancelBottomInventory() { return cancelBottomInventory; }
    public int getDefaultRefreshInterval() { return defaultRefreshInterval; }
}
