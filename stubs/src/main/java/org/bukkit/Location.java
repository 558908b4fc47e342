/*
 * Stand-in for org.bukkit.Location: a world and a position.
 */
package org.bukkit;

public class Location {

    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Prints the world name and x,y,z, unlike Bukkit's Location{world=...} form, which also has
     * pitch and yaw.
     */
    @Override
    public String toString() {
        return (world != null ? world.getName() : "?") + " " + x + "," + y + "," + z;
    }
}
