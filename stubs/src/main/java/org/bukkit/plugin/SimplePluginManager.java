/*
 * Stand-in for org.bukkit.plugin.SimplePluginManager: the loaded plug-ins, enabling and disabling them,
 * event handlers by priority, and declared permissions. Its private field commandMap is read by reflection.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class SimplePluginManager implements PluginManager {

    private final Server server;
    private final SimpleCommandMap commandMap;
    private final JavaPluginLoader loader = new JavaPluginLoader();
    private final Map<String, Plugin> lookupNames = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private long registrationOrder;

    private record Registration(Class<? extends Event> type, Listener listener, EventPriority priority,
                                EventExecutor executor, Plugin plugin, boolean ignoreCancelled, long order) {
    }

    public SimplePluginManager(Server instance, SimpleCommandMap commandMap) {
        this.server = instance;
        this.commandMap = commandMap;
    }

    /** Adds a loaded (not yet enabled) plug-in; its name must be free. */
    public void addPlugin(Plugin plugin) {
        String key = plugin.getName().toLowerCase(Locale.ROOT);
        if (lookupNames.containsKey(key)) {
            throw new IllegalArgumentException("A plugin named " + plugin.getName() + " is already loaded");
        }
        lookupNames.put(key, plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return name == null ? null : lookupNames.get(name.replace(' ', '_').toLowerCase(Locale.ROOT));
    }

    /** Registers the plugin.yml commands and permissions, runs onEnable, then fires PluginEnableEvent. */
    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        commandMap.registerAll(plugin.getDescription().getName(), PluginCommandYamlParser.parse(plugin));
        for (Permission permission : plugin.getDescription().getPermissions()) {
            permissions.putIfAbsent(permission.getName().toLowerCase(Locale.ROOT), permission);
        }
        if (loader.enablePlugin(plugin)) {
            callEvent(new PluginEnableEvent(plugin));
        } else {
            disablePlugin(plugin);
        }
    }

    /** Fires PluginDisableEvent, runs onDisable, cancels its tasks and removes its handlers. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            callEvent(new PluginDisableEvent(plugin));
        }
        // Bukkit does this cleanup only for an enabled plug-in, logs a failure of each step
        // instead of throwing, and also unregisters its services and plugin channels; this stub
        // always runs it.
        loader.disablePlugin(plugin);
        server.getScheduler().cancelTasks(plugin);
        registrations.removeIf(registration -> registration.plugin() == plugin);
    }

    @Override
    public void disablePlugins() {
        List<Plugin> plugins = new ArrayList<>(lookupNames.values());
        for (int i = plugins.size() - 1; i >= 0; i--) {
            disablePlugin(plugins.get(i));
        }
    }

    /** Calls the handlers for the event's class and its superclasses, from LOWEST to MONITOR. */
    @Override
    public void callEvent(Event event) {
        List<Registration> handlers = new ArrayList<>();
        for (Registration registration : registrations) {
            // Bukkit takes handlers from the event class's own HandlerList, so one registered for
            // a superclass with a separate list is not called, and it rejects an event fired on
            // the wrong thread for its async flag; this stub matches any supertype and checks no
            // thread.
            if (registration.type().isInstance(event)) {
                handlers.add(registration);
            }
        }
        handlers.sort(Comparator.comparing(Registration::priority).thenComparingLong(Registration::order));
        for (Registration handler : handlers) {
            if (!handler.plugin().isEnabled()) {
                continue;
            }
            if (handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.executor().execute(handler.listener(), event);
            } catch (EventException ex) {
                logEventFailure(event, handler, ex.getCause() != null ? ex.getCause() : ex);
            } catch (Throwable ex) {
                logEventFailure(event, handler, ex);
            }
        }
    }

    private void logEventFailure(Event event, Registration handler, Throwable cause) {
        server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                + handler.plugin().getDescription().getFullName(), cause);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName()
                        + " attempted to register an invalid EventHandler method signature \"" + method
                        + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (target, event) -> {
                if (!type.isInstance(event)) {
                    return;
                }
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new EventException(ex);
                }
            };
            registerEvent(type, listener, handler.priority(), executor, plugin, handler.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here and at the start of registerEvents,
            // so even a listener without handlers is refused; this stub throws
            // IllegalStateException only per handler.
            throw new IllegalStateException("Plugin attempted to register " + event + " while not enabled");
        }
        registrations.add(new Registration(event, listener, priority, executor, plugin, ignoreCancelled,
                registrationOrder++));
    }

    @Override
    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Set<Permission> getPermissions() {
        return new LinkedHashSet<>(permissions.values());
    }
}
