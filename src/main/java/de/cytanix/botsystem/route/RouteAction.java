/*
 * One step a bot takes at a waypoint. The constructor turns a null type into MOVE, clones target
 * and raises amount to at least 1, and target() hands out a clone.
 */
package de.cytanix.botsystem.route;

import org.bukkit.Location;
import org.bukkit.Material;

public record RouteAction(
        RouteAction.Type type,
        Location target,
        Material material,
        Material tool,
        int amount
) {
    public enum Type {
        MOVE,
        BREAK,
        OPEN,
        TAKE,
        PLACE
    }

    public RouteAction {
        type = type == null ? Type.MOVE : type;
        target = target == null ? null : target.clone();
        amount = Math.max(1, amount);
    }

    public Location target() {
        return target == null ? null : target.clone();
    }

    public static RouteAction move() {
        return new RouteAction(Type.MOVE, null, null, null, 1);
    }
}
