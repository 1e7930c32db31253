// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.util.Vector;

/**
 * Position, rotation and velocity. Each tick the entity moves by its velocity, is stopped by solid
 * blocks, lands on them, and falls by gravity; it counts as a point 1.8 blocks tall.
 */
public class Entity {
    protected final Server server;
    private final UUID uuid = UUID.randomUUID();
    private World world;
    private double x, y, z;
    private float yaw, pitch;
    private Vector velocity = new Vector();
    private boolean onGround;
    private boolean removed;
    private boolean gravity = true;
    private Component customName;
    private Pose pose = Pose.STANDING;
    private int noDamageTicks;
    private final Set<String> tags = new HashSet<>();

    protected Entity(Server server, Location location) {
        this.server = server;
        teleport(location);
    }

    public UUID getUniqueId() { return uuid; }
    public World getWorld() { return world; }
    public Location getLocation() { return new Location(world, x, y, z, yaw, pitch); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public void setRotation(float yaw, float pitch) { this.yaw = yaw; this.pitch = pitch; }
    public boolean teleport(Location location) {
        world = location.getWorld(); x = location.getX(); y = location.getY(); z = location.getZ();
        yaw = location.getYaw(); pitch = location.getPitch();
        return true;
    }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public boolean isOnGround() { return onGround; }
    public boolean isValid() { return !removed && !isDead(); }
    public boolean isDead() { return removed; }
    public void remove() { removed = true; world.removeEntity(this); }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    /** Nothing is saved and no client shows names, so this setting and the next change nothing here. */
    public void setPersistent(boolean persistent) { }
    public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    public void customName(Component name) { this.customName = name; }
    public void setCustomNameVisible(boolean visible) { }
    public String getName() { return customName == null ? getClass().getSimpleName() : PlainTextComponentSerializer.plainText().serialize(customName); }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose, boolean fixed) { this.pose = pose; }
    public int getNoDamageTicks() { return noDamageTicks; }
    public void setNoDamageTicks(int ticks) { this.noDamageTicks = ticks; }

    /** Stand-in: one tick of movement. */
    public void tick() {
        if (noDamageTicks > 0) noDamageTicks--;
        double nextX = x + velocity.getX();
        if (blocked(nextX, y, z)) { velocity.setX(0); nextX = x; }
        double nextZ = z + velocity.getZ();
        if (blocked(nextX, y, nextZ)) { velocity.setZ(0); nextZ = z; }
        x = nextX; z = nextZ;
        double nextY = y + velocity.getY();
        onGround = false;
        if (velocity.getY() <= 0) {
            for (int below = (int) Math.floor(y) - 1; below >= Math.floor(nextY); below--) {
                if (solid(x, below, z)) { nextY = below + 1; onGround = true; velocity.setY(0); break; }
            }
        } else if (blocked(x, nextY, z)) { nextY = y; velocity.setY(0); }
        y = nextY;
        double friction = onGround ? 0.546 : 0.91;
        velocity.setX(velocity.getX() * friction).setZ(velocity.getZ() * friction);
        if (gravity) velocity.setY((velocity.getY() - 0.08) * 0.98);
    }

    /** A block the entity already stands in does not hold it, so it can walk out of a block placed on it. */
    private boolean blocked(double atX, double atY, double atZ) {
        for (int level = (int) Math.floor(atY); level <= Math.floor(atY + 1.79); level++) {
            boolean inside = Math.floor(atX) == Math.floor(x) && Math.floor(atZ) == Math.floor(z) && level >= Math.floor(y) && level <= Math.floor(y + 1.79);
            if (!inside && solid(atX, level, atZ)) return true;
        }
        return false;
    }

    private boolean solid(double atX, int level, double atZ) {
        return !world.getBlockAt((int) Math.floor(atX), level, (int) Math.floor(atZ)).isPassable();
    }
}
