/*
 * Stand-in for org.bukkit.event.Event: something plug-ins listen to. Handlers are kept by the plug-in manager,
 * by event class.
 */
package org.bukkit.event;

/**
 * Has no getHandlers, which every Bukkit event must declare with a HandlerList.
 */
public abstract class Event {

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
