package com.drateno.util;

import org.bukkit.Bukkit;

/**
 * Loads Paper/Kyori classes from the correct classloader.
 */
public final class PaperClasses {

    /**
     * Loader that resolved the first Paper or server Kyori class; {@link #load(String)} tries it
     * before the other common loaders.
     */
    private static ClassLoader anchorLoader;

    private PaperClasses() { }

    /**
     * Loads a class using the anchor loader (if established), then other common loaders.
     */
    public static Class<?> load(String name) {
        // Null and empty names give null, never an exception; loadRequired is the throwing form.
        if (name == null || name.isEmpty()) {
            return null;
        }
        ClassLoader anchor = anchorLoader;
        if (anchor != null) {
            try {
                // Initializes the class, so its static initializers run.
                Class<?> loaded = Class.forName(name, true, anchor);
                rememberAnchor(loaded);
                return loaded;
            } catch (ClassNotFoundException ignored) {
            }
        }
        // Order: server implementation loader, Bukkit API loader, thread context loader, then this
        // plugin's loader. The context loader may be null and is skipped.
        for (ClassLoader loader : fallbackLoaders()) {
            if (loader == null) {
                continue;
            }
            try {
                Class<?> loaded = Class.forName(name, true, loader);
                rememberAnchor(loaded);
                return loaded;
            } catch (ClassNotFoundException ignored) {
            }
        }
        return null;
    }

    public static Class<?> loadRequired(String name) throws ClassNotFoundException {
        Class<?> loaded = load(name);
        if (loaded == null) {
            throw new ClassNotFoundException(name);
        }
        return loaded;
    }

    public static boolean isPresent(String name) {
        return load(name) != null;
    }

    /** Whether the server is a Paper runtime. */
    public static boolean isPaperServer() {
        // Either marker class counts, covering both newer and older Paper builds.
        return isPresent("io.papermc.paper.ServerBuildInfo")
                || isPresent("com.destroystokyo.paper.PaperConfig");
    }

    /** {@code net.kyori.<parts...>} as provided by the server. */
    public static String serverKyori(String... parts) {
        StringBuilder name = new StringBuilder();
        // For example, serverKyori("adventure", "text", "Component") gives
        // "net.kyori.adventure.text.Component".
        name.append("net").append('.').append("kyori");
        for (String part : parts) {
            name.append('.').append(part);
        }
        return name.toString();
    }

    /** {@code com.drateno.libs.kyori.<parts...>} shaded by this plugin. */
    public static String shadedKyori(String... parts) {
        StringBuilder name = new StringBuilder();
        name.append("com").append('.').append("drateno").append('.').append("libs")
                .append('.').append("kyori");
        for (String part : parts) {
            name.append('.').append(part);
        }
        return name.toString();
    }

    /** First loader that can resolve a Paper dialog type, or null if none can. */
    public static ClassLoader anchorLoader() {
        // Once set, no probing happens. Where no loader has the dialog type, every call probes
        // again and returns null.
        if (anchorLoader != null) {
            return anchorLoader;
        }
        for (ClassLoader loader : fallbackLoaders()) {
            if (loader == null) {
                continue;
            }
            try {
                Class<?> dialog = Class.forName("io.papermc.paper.dialog.Dialog", true, loader);
                // Stores the loader that defined the class, which may be a parent of the loader
                // that was asked.
                anchorLoader = dialog.getClassLoader();
                return anchorLoader;
            } catch (ClassNotFoundException ignored) {
            }
        }
        return null;
    }

    /**
     * Pin the anchor when a known Paper/Kyori class has already been loaded by the caller.
     */
    public static void pinAnchor(Class<?> paperClass) {
        if (paperClass != null) {
            // Replaces any existing anchor unconditionally, unlike rememberAnchor.
            anchorLoader = paperClass.getClassLoader();
        }
    }

    /** Clears the anchor. */
    public static void resetAnchor() {
        anchorLoader = null;
    }

    private static void rememberAnchor(Class<?> loaded) {
        // The first anchor wins. Only Paper classes or the server's net.kyori.adventure classes
        // pin it; the shaded com.drateno.libs classes never do.
        if (anchorLoader != null || loaded == null) {
            return;
        }
        String name = loaded.getName();
        if (name.startsWith("io.papermc.paper.") || name.startsWith(serverKyori("adventure") + ".")) {
            anchorLoader = loaded.getClassLoader();
        }
    }

    private static ClassLoader[] loaders() {
        ClassLoader anchor = anchorLoader;
        ClassLoader[] fallbacks = fallbackLoaders();
        if (anchor == null) {
            return fallbacks;
        }
        return new ClassLoader[] {
                anchor,
                fallbacks[0], fallbacks[1], fallbacks[2], fallbacks[3]
        };
    }

    private static ClassLoader[] fallbackLoaders() {
        return new ClassLoader[] {
                Bukkit.getServer().getClass().getClassLoader(),
                Bukkit.class.getClassLoader(),
                Thread.currentThread().getContextClassLoader(),
                PaperClasses.class.getClassLoader()
        };
    }
}
