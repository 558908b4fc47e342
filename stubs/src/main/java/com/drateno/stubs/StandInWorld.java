/*
 * Stand-in for CraftBukkit's world: its name, its time (one a tick) and the items dropped in it.
 */
package com.drateno.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class StandInWorld implements World {

    private final StandInServer server;
    private final String name;
    private final List<Item> dropped = new ArrayList<>();
    private long fullTime;

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getFullTime() {
        return fullTime;
    }

    void advance() {
        fullTime++;
    }

    /** Records the item as lying at the location, and prints it. */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        ItemStack copy = item.clone();
        Item entity = () -> copy;
        dropped.add(entity);
        server.print("[" + name + "] dropped " + StandInServer.describe(copy) + " at " + location);
        return entity;
    }

    /** The items dropped so far. */
    public List<Item> getDroppedItems() {
        return Collections.unmodifiableList(dropped);
    }
}
