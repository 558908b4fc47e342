/*
 * Stand-in for org.bukkit.event.EventException: a handler failed.
 */
package org.bukkit.event;

public class EventException extends Exception {

    public EventException(Throwable cause) {
        super(cause);
    }
}
