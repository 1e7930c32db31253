// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.util;

/**
 * No equals here, so vectors compare by identity; Paper's Vector compares coordinates within a
 * small tolerance.
 */
public class Vector {
    private double x, y, z;

    public Vector() { }
    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setX(double x) { this.x = x; return this; }
    public Vector setY(double y) { this.y = y; return this; }
    public Vector setZ(double z) { this.z = z; return this; }
    public Vector add(Vector other) { x += other.x; y += other.y; z += other.z; return this; }
    public Vector subtract(Vector other) { x -= other.x; y -= other.y; z -= other.z; return this; }
    public Vector multiply(double factor) { x *= factor; y *= factor; z *= factor; return this; }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSquared()); }
    public Vector normalize() { return multiply(1.0 / length()); }
    public double distanceSquared(Vector other) { return clone().subtract(other).lengthSquared(); }
    @Override public Vector clone() { return new Vector(x, y, z); }
    @Override public String toString() { return String.format(java.util.Locale.ROOT, "%.2f,%.2f,%.2f", x, y, z); }
}
