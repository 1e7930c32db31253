/*
 * Plans bot routes on the block grid. find runs an A* search from the bot's standable position to
 * the target's, and randomGoal runs a bounded breadth-first flood to pick a random reachable spot.
 * Both expand the same eight neighbours through BotPathEvaluator.findWalkable, allow at most one
 * block of height change per step and refuse diagonal moves that cut a corner. A found route is
 * rebuilt from the parent map, its last point is replaced by the exact target, and it is thinned
 * to turning and height-change waypoints.
 */
package de.cytanix.botsystem.ai;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.Bot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.World;

public final class BotPathfinder {
    private final BotPathEvaluator evaluator;
    /**
     * Search budget: the number of queue polls in find and, capped at 700, the number of seen
     * nodes in randomGoal.
     */
    private final int maxVisited;
    private final int maxRange;
    private static final int[][] DIRECTIONS = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 }, { 1, 1 },
            { 1, -1 }, { -1, 1 }, { -1, -1 } };

    public BotPathfinder(BotSystemPlugin plugin, BotPathEvaluator evaluator) {
        this.evaluator = evaluator;
        maxVisited = plugin.getConfig().getInt("pathfinding.max-visited-nodes", 1800);
        maxRange = plugin.getConfig().getInt("pathfinding.max-range", 64);
    }

    /**
     * Returns an empty list when the worlds differ, the target lies beyond maxRange, either end
     * has no standable block, or the budget runs out. The range is compared squared, so a range of
     * 64 allows a squared distance of up to 4096.
     */
    public List<Location> find(Bot bot, Location targetLocation) {
        Location start = bot.entity().getLocation();
        if (!start.getWorld().equals(targetLocation.getWorld())
                || start.distanceSquared(targetLocation) > maxRange * maxRange) {
            return List.of();
        }
        World world = start.getWorld();
        BotPathEvaluator.Node startNode = evaluator.findWalkable(world, start.getBlockX(), start.getBlockY(), start.getBlockZ());
        BotPathEvaluator.Node goal = evaluator.findWalkable(world, targetLocation.getBlockX(), targetLocation.getBlockY(),
                targetLocation.getBlockZ());
        if (startNode == null || goal == null) {
            return List.of();
        }
        PriorityQueue<Entry> open = new PriorityQueue<>();
        Map<BotPathEvaluator.Node, Double> costs = new HashMap<>();
        Map<BotPathEvaluator.Node, BotPathEvaluator.Node> parents = new HashMap<>();
        Set<BotPathEvaluator.Node> closed = new HashSet<>();
        costs.put(startNode, 0.0);
        open.add(new Entry(startNode, heuristic(startNode, goal)));
        int visited = 0;
        // visited also counts stale duplicate polls that are skipped below, so the budget caps
        // total work rather than distinct nodes.
        while (!open.isEmpty() && visited++ < maxVisited) {
            BotPathEvaluator.Node current = open.poll().node();
            // The queue can hold several entries for one node after its cost improved. Only the
            // first poll, which is the cheapest, is expanded, and later ones are dropped here.
            if (!closed.add(current)) {
                continue;
            }
            // Succeeds within one block horizontally and one block vertically of the goal, so the
            // search does not need an exact hit.
            if (horizontalDistance(current, goal) <= 1.0 && Math.abs(current.y() - goal.y()) <= 1) {
                return reconstruct(world, current, parents, targetLocation);
            }
            for (int[] direction : DIRECTIONS) {
                boolean diagonal = direction[0] != 0 && direction[1] != 0;
                // findWalkable may return a node up to two blocks above or below the current
                // height. The next check discards anything more than one block off.
                BotPathEvaluator.Node neighbor = evaluator.findWalkable(world, current.x() + direction[0], current.y(), current.z() + direction[1]);
                if (neighbor == null || Math.abs(neighbor.y() - current.y()) > 1 || closed.contains(neighbor)) {
                    continue;
                }
                if (diagonal && !clearCorner(world, current, direction)) {
                    continue;
                }
                // costs always holds current, because a node enters the queue only after its cost
                // has been stored.
                double nextCost = costs.get(current) + evaluator.stepCost(bot, current, neighbor, diagonal);
                if (nextCost < costs.getOrDefault(neighbor, Double.POSITIVE_INFINITY)) {
                    costs.put(neighbor, nextCost);
                    parents.put(neighbor, current);
                    // No decrease-key is done; an improved node gets a fresh entry scored as cost
                    // so far plus heuristic.
                    open.add(new Entry(neighbor, nextCost + heuristic(neighbor, goal)));
                }
            }
        }
        return List.of();
    }

    /**
     * Returns a copy of the bot's location when its own position has no standable block or no
     * candidate was found.
     */
    public Location randomGoal(Bot bot, int radius) {
        Location start = bot.entity().getLocation();
        World world = start.getWorld();
        BotPathEvaluator.Node startNode = evaluator.findWalkable(world, start.getBlockX(), start.getBlockY(), start.getBlockZ());
        if (startNode == null) {
            return start.clone();
        }
        ArrayDeque<BotPathEvaluator.Node> queue = new ArrayDeque<>();
        Set<BotPathEvaluator.Node> seen = new HashSet<>();
        List<BotPathEvaluator.Node> candidates = new ArrayList<>();
        queue.add(startNode);
        seen.add(startNode);
        int limit = Math.min(700, maxVisited);
        // Stops once 700 nodes, or maxVisited if smaller, have been seen, so a large radius may be
        // only partly explored.
        while (!queue.isEmpty() && seen.size() < limit) {
            BotPathEvaluator.Node current = queue.removeFirst();
            double distance = Math.hypot(current.x() - startNode.x(), current.z() - startNode.z());
            // Only nodes at least max(3, 30% of radius) from the start qualify. A radius of 20
            // needs 6 blocks, and a radius of 5 needs 3.
            if (distance >= Math.max(3, radius * 0.3)) {
                candidates.add(current);
            }
            for (int[] direction : DIRECTIONS) {
                boolean diagonal = direction[0] != 0 && direction[1] != 0;
                BotPathEvaluator.Node neighbor = evaluator.findWalkable(world, current.x() + direction[0], current.y(), current.z() + direction[1]);
                if (neighbor == null || Math.abs(neighbor.y() - current.y()) > 1 || seen.contains(neighbor)) {
                    continue;
                }
                // Neighbours beyond the radius are never queued, so every candidate lies within
                // it.
                if (Math.hypot(neighbor.x() - startNode.x(), neighbor.z() - startNode.z()) > radius) {
                    continue;
                }
                if (diagonal && !clearCorner(world, current, direction)) {
                    continue;
                }
                seen.add(neighbor);
                queue.addLast(neighbor);
            }
        }
        if (candidates.isEmpty()) {
            return start.clone();
        }
        return candidates.get(ThreadLocalRandom.current().nextInt(candidates.size())).center(world);
    }

    /**
     * A diagonal step from (x,z) by (1,1) needs both (x+1,z) and (x,z+1) to be walkable, so the
     * bot does not clip a block corner.
     */
    private boolean clearCorner(World world, BotPathEvaluator.Node current, int[] direction) {
        return evaluator.findWalkable(world, current.x() + direction[0], current.y(), current.z()) != null
                && evaluator.findWalkable(world, current.x(), current.y(), current.z() + direction[1]) != null;
    }

    private List<Location> reconstruct(
            World world,
            BotPathEvaluator.Node target,
            Map<BotPathEvaluator.Node, BotPathEvaluator.Node> parents,
            Location exactTarget) {
        List<Location> path = new ArrayList<>();
        BotPathEvaluator.Node node = target;
        while (node != null) {
            path.add(node.center(world));
            node = parents.get(node);
        }
        Collections.reverse(path);
        // The last waypoint is swapped for a copy of the requested location, so the bot ends on
        // the exact spot rather than a block center.
        if (!path.isEmpty()) {
            path.set(path.size() - 1, exactTarget.clone());
        }
        return smooth(path);
    }

    /**
     * Paths shorter than three points are returned unchanged. Otherwise the first and last points
     * are always kept.
     */
    private List<Location> smooth(List<Location> path) {
        if (path.size() < 3) {
            return path;
        }
        List<Location> result = new ArrayList<>();
        result.add(path.getFirst());
        for (int index = 1; index < path.size() - 1; index++) {
            Location previous = result.getLast();
            Location current = path.get(index);
            Location next = path.get(index + 1);
            // Keep a waypoint only where the path turns or changes height.
            double cross = (current.getX() - previous.getX()) * (next.getZ() - current.getZ())
                    - (current.getZ() - previous.getZ()) * (next.getX() - current.getX());
            // The cross product is measured against the last kept waypoint, so straight runs
            // collapse. For example, (0,0)→(1,0)→(2,0) gives 0 and is dropped, while
            // (0,0)→(1,0)→(1,1) gives 1 and is kept.
            // A height change on either side keeps it, so the top of a one-block bump stays.
            if (Math.abs(cross) > 0.01 || Math.abs(previous.getY() - current.getY()) > 0.1
                    || Math.abs(current.getY() - next.getY()) > 0.1) {
                result.add(current);
            }
        }
        result.add(path.getLast());
        return result;
    }

    private double heuristic(BotPathEvaluator.Node a, BotPathEvaluator.Node b) {
        // Combines straight-line horizontal distance with half a unit per block of height
        // difference. For a goal 3 east, 4 north and 2 up, this gives 5 + 1 = 6.
        return horizontalDistance(a, b) + Math.abs(a.y() - b.y()) * 0.5;
    }

    private double horizontalDistance(BotPathEvaluator.Node a, BotPathEvaluator.Node b) {
        return Math.hypot(a.x() - b.x(), a.z() - b.z());
    }

    /**
     * Orders the queue by ascending score, so poll returns the entry with the lowest cost plus
     * estimate.
     */
    private record Entry(BotPathEvaluator.Node node, double score)
            implements Comparable<Entry> {
        @Override
        public int compareTo(Entry other) {
            return Double.compare(score, other.score);
        }
    }
}
