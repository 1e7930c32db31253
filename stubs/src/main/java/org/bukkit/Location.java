// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }
    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }

    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Location add(Vector vector) { return add(vector.getX(), vector.getY(), vector.getZ()); }
    public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    public Location subtract(Vector vector) { return add(-vector.getX(), -vector.getY(), -vector.getZ()); }
    public Vector toVector() { return new Vector(x, y, z); }

    public double distanceSquared(Location other) {
        // With both worlds null this stub measures anyway, unlike Bukkit, which throws for a null
        // world.
        if (other.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
        return toVector().distanceSquared(other.toVector());
    }
    public double distance(Location other) { return Math.sqrt(distanceSquared(other)); }

    /** Yaw 0 faces +Z, pitch 0 is level, as in Minecraft. */
    public Vector getDirection() {
        double horizontal = Math.cos(Math.toRadians(pitch));
        return new Vector(-horizontal * Math.sin(Math.toRadians(yaw)), -Math.sin(Math.toRadians(pitch)),
                horizontal * Math.cos(Math.toRadians(yaw)));
    }
    public Location setDirection(Vector direction) {
        // Yaw comes out in -180..180 and turns 0 for a vertical direction; Bukkit wraps it to
        // 0..360 and keeps the old yaw then.
        yaw = (float) Math.toDegrees(Math.atan2(-direction.getX(), direction.getZ()));
        pitch = (float) Math.toDegrees(Math.atan2(-direction.getY(), Math.hypot(direction.getX(), direction.getZ())));
        return this;
    }

    @Override public Location clone() { return new Location(world, x, y, z, yaw, pitch); }
    @Override public String toString() {
        return String.format(Locale.ROOT, "%s %.2f %.2f %.2f", world == null ? "-" : world.getName(), x, y, z);
    }

    /** How YamlConfiguration writes a location. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("world", world == null ? null : world.getName());
        map.put("x", x); map.put("y", y); map.put("z", z); map.put("yaw", (double) yaw); map.put("pitch", (double) pitch);
        return map;
    }
    public static Location deserialize(Map<?, ?> map) {
        // An unknown world name gives a null world here, where Bukkit throws.
        return new Location(Bukkit.getWorld(String.valueOf(map.get("world"))), number(map, "x"), number(map, "y"), number(map, "z"),
                (float) number(map, "yaw"), (float) number(map, "pitch"));
    }
    private static double number(Map<?, ?> map, String key) { return map.get(key) instanceof Number n ? n.doubleValue() : 0; }
}
