/*
 * Stand-in for org.bukkit.UnsafeValues: the data version, read by adventure-platform-bukkit's serializer set-up.
 */
package org.bukkit;

public interface UnsafeValues {

    int getDataVersion();
}
