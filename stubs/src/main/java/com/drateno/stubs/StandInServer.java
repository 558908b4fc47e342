/*
 * Stand-in for the Paper server itself (CraftServer): in memory, in a server folder. It loads plug-ins, keeps
 * players, runs the scheduler on ticks and prints the log and what each player is shown. Its public methods are
 * what the console host's verbs and the plug-in's tests call.
 */
package com.drateno.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Stream;

import com.drateno.stubs.dialog.DialogConsole;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.UnsafeValues;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server {

    public static final String BUKKIT_VERSION = "1.21.8-R0.1-SNAPSHOT";
    /** The data version of Minecraft 1.21.8. */
    private static final int DATA_VERSION = 4440;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final String BUILT_IN_PACKAGE = "com.drateno.stubs.plugins.";

    private final Path folder;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final SimplePluginManager pluginManager = new SimplePluginManager(this, commandMap);
    private final JavaPluginLoader pluginLoader = new JavaPluginLoader();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInWorld world = new StandInWorld(this, "world");
    private final StandInConsole console = new StandInConsole(this);
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private boolean stopped;

    private StandInServer(Path folder, PrintStream out) {
        this.folder = folder.toAbsolutePath();
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                print(format(record, formatter.formatMessage(record)));
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
                // The stream belongs to the caller
            }
        });
    }

    /** Starts a server in the folder (its plug-ins in {@code plugins/}), printing to standard output. */
    public static StandInServer start(Path folder) {
        return start(folder, System.out);
    }

    /** Starts a server in the folder, printing to the stream; it becomes {@link Bukkit#getServer()}. */
    public static StandInServer start(Path folder, PrintStream out) {
        StandInServer server = new StandInServer(folder, out);
        try {
            Files.createDirectories(server.folder.resolve("plugins"));
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot create " + server.folder.resolve("plugins"), ex);
        }
        Bukkit.setServer(server);
        server.logger.info("Starting the stand-in Paper server " + BUKKIT_VERSION + " in " + server.folder);
        return server;
    }

    // ------------------------------------------------------------------ output

    private static String format(LogRecord record, String message) {
        String level = record.getLevel() == Level.SEVERE ? "ERROR"
                : record.getLevel() == Level.WARNING ? "WARN" : record.getLevel().getName();
        StringBuilder line = new StringBuilder("[" + LocalTime.now().format(TIME) + " " + level + "]: " + message);
        if (record.getThrown() != null) {
            StringWriter trace = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(trace));
            line.append('\n').append(trace.toString().stripTrailing());
        }
        return line.toString();
    }

    /** Prints lines to the console. */
    synchronized void print(String text) {
        out.println(text);
    }

    /** The text without colour codes. */
    public static String plain(String text) {
        return text == null ? null : ChatColor.stripColor(text);
    }

    // ------------------------------------------------------------------ plug-ins

    /** Loads the plug-in whose plugin.yml the class loader holds, and enables it. */
    public Plugin loadPlugin(ClassLoader classLoader) {
        Plugin plugin = create(readDescription(classLoader), classLoader);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** Loads a plug-in jar with its own class loader, and enables it. */
    public Plugin loadPlugin(Path jar) {
        return loadPlugin(jarLoader(jar));
    }

    /** Loads every {@code plugins/*.jar} in name order, then enables them in that order. */
    public List<Plugin> loadPlugins() {
        Map<String, PluginDescriptionFile> descriptions = new LinkedHashMap<>();
        Map<String, ClassLoader> loaders = new LinkedHashMap<>();
        Map<String, Path> jars = new LinkedHashMap<>();
        List<Path> found;
        try (Stream<Path> files = Files.list(folder.resolve("plugins"))) {
            found = files.filter(file -> file.toString().endsWith(".jar")).sorted().toList();
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot list " + folder.resolve("plugins"), ex);
        }
        for (Path jar : found) {
            try {
                ClassLoader loader = jarLoader(jar);
                PluginDescriptionFile description = readDescription(loader);
                descriptions.put(description.getName(), description);
                loaders.put(description.getName(), loader);
                jars.put(description.getName(), jar);
            } catch (RuntimeException ex) {
                logger.log(Level.SEVERE, "Could not load '" + folder.relativize(jar) + "' in folder 'plugins'", ex);
            }
        }
        List<Plugin> loaded = new ArrayList<>();
        for (String name : descriptions.keySet()) {
            try {
                loaded.add(create(descriptions.get(name), loaders.get(name)));
            } catch (RuntimeException ex) {
                logger.log(Level.SEVERE, "Could not load '" + folder.relativize(jars.get(name))
                        + "' in folder 'plugins'", ex);
            }
        }
        // Enables in jar-name order, ignoring depend, softdepend and loadbefore, by which Paper
        // orders loading.
        loaded.forEach(pluginManager::enablePlugin);
        return loaded;
    }

    /**
     * Enables a built-in stand-in plug-in (PlaceholderAPI, Oraxen, Nexo, ItemsAdder): the class
     * {@code com.drateno.stubs.plugins.<name>Plugin}, with data folder {@code plugins/<name>/}.
     */
    public Plugin enableBuiltIn(String name) {
        String className = BUILT_IN_PACKAGE + name + "Plugin";
        Class<?> type;
        try {
            type = Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new IllegalArgumentException("There is no built-in stand-in plug-in " + name, ex);
        }
        Plugin plugin = create(new PluginDescriptionFile(name, "1.0.0", className), type.getClassLoader());
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    private Plugin create(PluginDescriptionFile description, ClassLoader classLoader) {
        try {
            JavaPlugin plugin = pluginLoader.loadPlugin(this, description,
                    folder.resolve("plugins").resolve(description.getName()).toFile(), classLoader);
            pluginManager.addPlugin(plugin);
            return plugin;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot create the main class of " + description.getFullName(), ex);
        }
    }

    private static PluginDescriptionFile readDescription(ClassLoader classLoader) {
        URL url = classLoader instanceof URLClassLoader own
                ? own.findResource("plugin.yml")
                : classLoader.getResource("plugin.yml");
        if (url == null) {
            throw new IllegalArgumentException("No plugin.yml in " + classLoader);
        }
        try (InputStream in = url.openStream()) {
            return new PluginDescriptionFile(in);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Cannot read " + url, ex);
        }
    }

    private static ClassLoader jarLoader(Path jar) {
        try {
            return new URLClassLoader(new URL[] {jar.toUri().toURL()}, StandInServer.class.getClassLoader());
        } catch (IOException ex) {
            throw new IllegalArgumentException("Cannot open " + jar, ex);
        }
    }

    // ------------------------------------------------------------------ players

    /** A player joins (an operator or not); fires PlayerJoinEvent. */
    public StandInPlayer join(String name, boolean op) {
        if (players.containsKey(name.toLowerCase(Locale.ROOT))) {
            throw new IllegalStateException(name + " is already online");
        }
        StandInPlayer player = new StandInPlayer(this, name, op);
        players.put(name.toLowerCase(Locale.ROOT), player);
        logger.info(name + " joined the game" + (op ? " (operator)" : ""));
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The player leaves: the open inventory is closed, then PlayerQuitEvent fires. */
    public void quit(Player player) {
        StandInPlayer standIn = (StandInPlayer) player;
        if (!standIn.isOnline()) {
            return;
        }
        standIn.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(standIn));
        players.remove(standIn.getName().toLowerCase(Locale.ROOT));
        standIn.setOffline();
        logger.info(standIn.getName() + " left the game");
    }

    /** The online player of exactly that name (any case), or null. */
    public StandInPlayer player(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    /** Puts the items into the player's inventory; what does not fit is dropped. */
    public void give(Player player, Material material, int amount) {
        for (ItemStack leftover : player.getInventory().addItem(new ItemStack(material, amount)).values()) {
            world.dropItemNaturally(player.getLocation(), leftover);
        }
    }

    /** Puts the items on the player's cursor. */
    public void setCursor(Player player, Material material, int amount) {
        player.setItemOnCursor(new ItemStack(material, amount));
    }

    /** Clicks a raw slot of the open view (-999: outside), as the game does: the event, then the vanilla effect. */
    public void click(Player player, int rawSlot, ClickType type) {
        VanillaClicks.click(this, (StandInPlayer) player, rawSlot, type);
    }

    /** Drags the cursor's stack over the raw slots, as the game does. */
    public void drag(Player player, int... rawSlots) {
        VanillaClicks.drag(this, (StandInPlayer) player, rawSlots);
    }

    /** Closes the player's open inventory. */
    public void close(Player player) {
        player.closeInventory();
    }

    /** Clicks the 1-based button of the dialog shown to the player, with the given input values. */
    public boolean clickDialog(Player player, int button, Map<String, String> values) {
        Object dialog = ((StandInPlayer) player).getShownDialog();
        if (dialog == null) {
            ((StandInPlayer) player).show("has no dialog shown");
            return false;
        }
        return DialogConsole.click(player, dialog, button, values);
    }

    // ------------------------------------------------------------------ commands

    /**
     * Runs a command line ({@code /} optional) as the sender, as typed in chat or on the console: failures are
     * reported to the sender and logged.
     */
    public boolean dispatch(CommandSender sender, String line) {
        String commandLine = line.startsWith("/") ? line.substring(1) : line;
        if (sender instanceof Player player) {
            logger.info(player.getName() + " issued server command: /" + commandLine);
        }
        try {
            return dispatchCommand(sender, commandLine);
        } catch (CommandException ex) {
            logger.log(Level.SEVERE, "Command exception: /" + commandLine, ex.getCause() != null ? ex.getCause() : ex);
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** The completions of a partly typed command line ({@code /} optional) for the sender. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String commandLine = line.startsWith("/") ? line.substring(1) : line;
        try {
            List<String> completions = commandMap.tabComplete(sender, commandLine);
            return completions == null ? List.of() : completions;
        } catch (CommandException ex) {
            logger.log(Level.SEVERE, "Exception when " + sender.getName() + " attempted to tab complete "
                    + commandLine, ex.getCause() != null ? ex.getCause() : ex);
            return List.of();
        }
    }

    // ------------------------------------------------------------------ permissions

    /** Declared defaults for the operator status, then the explicit grants. */
    Map<String, Boolean> effectivePermissions(Map<String, Boolean> grants, boolean op) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (Permission permission : pluginManager.getPermissions()) {
            if (permission.getDefault().getValue(op)) {
                result.put(permission.getName().toLowerCase(Locale.ROOT), true);
            }
        }
        grants.forEach((node, value) -> result.put(node.toLowerCase(Locale.ROOT), value));
        return result;
    }

    /** An explicit or inherited setting, else the declared default, else operators only. */
    boolean hasPermission(Map<String, Boolean> grants, boolean op, String node) {
        String key = node.toLowerCase(Locale.ROOT);
        Boolean set = effectivePermissions(grants, op).get(key);
        if (set != null) {
            return set;
        }
        Permission permission = pluginManager.getPermission(key);
        return (permission != null ? permission.getDefault() : PermissionDefault.OP).getValue(op);
    }

    // ------------------------------------------------------------------ time

    /** Advances the given number of ticks, running the scheduler's tasks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            world.advance();
            scheduler.tick();
        }
    }

    /** Disables every plug-in (last loaded first), then the players leave. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        logger.info("Stopping server");
        pluginManager.disablePlugins();
        for (StandInPlayer player : new ArrayList<>(players.values())) {
            quit(player);
        }
        logger.info("Stopped");
    }

    // ------------------------------------------------------------------ show

    /** What the player sees: the open inventory slot by slot, the cursor, their inventory and the dialog shown. */
    public String show(Player player) {
        StandInPlayer standIn = (StandInPlayer) player;
        StringBuilder text = new StringBuilder();
        String name = standIn.getName();
        StandInView view = standIn.getOpenInventory();
        if (standIn.hasContainerOpen()) {
            Inventory top = view.getTopInventory();
            text.append(name).append(" has open \"").append(plain(view.getTitle())).append("\" (")
                    .append(top.getType()).append(", ").append(top.getSize()).append(" slots):\n");
            appendSlots(text, top, -1);
        } else {
            text.append(name).append(" has no inventory open\n");
        }
        ItemStack cursor = standIn.cursor();
        text.append("cursor: ").append(cursor == null ? "empty" : describe(cursor)).append('\n');
        text.append("inventory:\n");
        appendSlots(text, standIn.getInventory(), view.getTopInventory().getSize());
        Object dialog = standIn.getShownDialog();
        text.append("dialog: ").append(dialog == null ? "none" : "\n" + DialogConsole.describe(dialog));
        return text.toString();
    }

    /** The non-empty slots; for the player's inventory (below a top of that size) with their raw slots. */
    private static void appendSlots(StringBuilder text, Inventory inventory, int topSize) {
        boolean any = false;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                text.append("  ").append(slot);
                if (topSize >= 0) {
                    text.append(" [raw ").append(topSize + (slot >= 9 ? slot - 9 : slot + 27)).append(']');
                }
                text.append(": ").append(describe(item)).append('\n');
                any = true;
            }
        }
        if (!any) {
            text.append("  (empty)\n");
        }
    }

    /** One line for an item: material, amount, name, lore, enchantments, model data, head owner and skin, data. */
    public static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        if (!item.hasItemMeta()) {
            return text.toString();
        }
        ItemMeta meta = item.getItemMeta();
        if (meta.hasDisplayName()) {
            text.append(" \"").append(plain(meta.getDisplayName())).append('"');
        }
        if (meta.hasLore()) {
            List<String> lore = new ArrayList<>();
            meta.getLore().forEach(line -> lore.add("\"" + plain(line) + "\""));
            text.append(" lore [").append(String.join(", ", lore)).append(']');
        }
        if (meta.hasEnchants()) {
            List<String> enchants = new ArrayList<>();
            for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
                enchants.add(entry.getKey().getKey().getKey() + " " + entry.getValue());
            }
            text.append(" enchants [").append(String.join(", ", enchants)).append(']');
        }
        if (!meta.getItemFlags().isEmpty()) {
            text.append(" flags ").append(meta.getItemFlags());
        }
        if (meta instanceof StandInItemMeta standIn && standIn.hasCustomModelData()) {
            text.append(" model ").append(standIn.getCustomModelData());
        }
        if (meta instanceof SkullMeta skull && skull.getOwnerProfile() != null) {
            PlayerProfile profile = skull.getOwnerProfile();
            if (profile.getName() != null) {
                text.append(" owner ").append(profile.getName());
            }
            if (profile.getTextures().getSkin() != null) {
                text.append(" skin ").append(profile.getTextures().getSkin());
            }
        }
        PersistentDataContainer data = meta.getPersistentDataContainer();
        if (!data.isEmpty()) {
            List<String> values = new ArrayList<>();
            for (NamespacedKey key : data.getKeys()) {
                values.add(key + "=" + valueOf(data, key));
            }
            text.append(" data {").append(String.join(", ", values)).append('}');
        }
        return text.toString();
    }

    private static Object valueOf(PersistentDataContainer data, NamespacedKey key) {
        for (PersistentDataType<?, ?> type : List.of(PersistentDataType.STRING, PersistentDataType.INTEGER,
                PersistentDataType.DOUBLE, PersistentDataType.BYTE)) {
            if (data.has(key, type)) {
                return data.get(key, type);
            }
        }
        return "?";
    }

    // ------------------------------------------------------------------ Server

    @Override
    public String getBukkitVersion() {
        return BUKKIT_VERSION;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ItemFactory getItemFactory() {
        return StandInItemFactory.INSTANCE;
    }

    @Override
    public UnsafeValues getUnsafe() {
        return () -> DATA_VERSION;
    }

    public StandInWorld getWorld() {
        return world;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(players.values()));
    }

    /** The player of that name, else the one whose name it begins (the closest). */
    @Override
    public Player getPlayer(String name) {
        StandInPlayer exact = player(name);
        if (exact != null) {
            return exact;
        }
        String prefix = name.toLowerCase(Locale.ROOT);
        StandInPlayer found = null;
        for (StandInPlayer player : players.values()) {
            String candidate = player.getName().toLowerCase(Locale.ROOT);
            if (candidate.startsWith(prefix) && (found == null || candidate.length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (StandInPlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer online = player(name);
        // Always uses the offline-mode UUID; an online-mode server looks the name up for its
        // account UUID.
        return online != null ? online : new StandInOfflinePlayer(offlineUuid(name), name);
    }

    /** The UUID an offline-mode server gives the name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return new StandInProfile(uniqueId, name);
    }

    @Override
    public StandInConsole getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand pluginCommand ? pluginCommand : null;
    }

    /**
     * Runs the command line as the sender. A player's {@code /server <name>} is answered as the network proxy in
     * front of the server would: the player is sent to that server.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        if (sender instanceof StandInPlayer player && words.length >= 2 && words[0].equalsIgnoreCase("server")) {
            player.sendToServer(words[1]);
            return true;
        }
        if (commandMap.dispatch(sender, commandLine)) {
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public int broadcastMessage(String message) {
        logger.info(plain(message));
        for (StandInPlayer player : players.values()) {
            player.sendMessage(message);
        }
        return players.size();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 "
                    + "slots (got " + size + ")");
        }
        return new StandInInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new StandInInventory(owner, type, type.getDefaultSize(), title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type) {
        // Gives a null title, where CraftBukkit uses the inventory type's default title.
        return createInventory(owner, type, null);
    }
}
