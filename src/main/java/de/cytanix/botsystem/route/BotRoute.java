/*
 * Stores a bot's waypoints with a parallel action list, one action per point at the same index,
 * and hands out read-only views of both.
 */
package de.cytanix.botsystem.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;

public final class BotRoute {
    private final List<Location> points = new ArrayList<>();
    private final List<RouteAction> actions = new ArrayList<>();

    public List<Location> points() {
        return Collections.unmodifiableList(points);
    }

    public void replace(List<Location> newPoints) {
        replace(newPoints, Collections.nCopies(newPoints.size(), RouteAction.move()));
    }

    /**
     * Points are cloned, and actions are trimmed or padded with move to the point count: 3 points
     * with 1 action give [that action, move, move].
     */
    public void replace(List<Location> newPoints, List<RouteAction> newActions) {
        points.clear();
        newPoints.stream().map(Location::clone).forEach(points::add);
        actions.clear();
        for (int i = 0; i < points.size(); i++) {
            actions.add(i < newActions.size() ? newActions.get(i) : RouteAction.move());
        }
    }

    public List<RouteAction> actions() {
        return Collections.unmodifiableList(actions);
    }

    /**
     * An index outside the list gets a move action instead of an exception.
     */
    public RouteAction action(int index) {
        return index >= 0 && index < actions.size() ? actions.get(index) : RouteAction.move();
    }

    public void clear() {
        points.clear();
        actions.clear();
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    public int size() {
        return points.size();
    }
}
