/*
 * Moves bots each tick: it follows a route with block actions at each waypoint, wanders to random
 * goals, or brakes. It refuses to act while the bot is dead, eating or idle. Route and wander
 * logic both lead into moveTo, which asks the pathfinder for a new path on a schedule. followPath
 * then sets horizontal velocity, jumps, opens doors, turns the bot gradually and notices when it
 * is stuck. All progress lives on the Bot: route and action indexes, action deadline, path and
 * path index, next repath tick, jump cooldown, stuck counter and last position. Speeds, waypoint
 * tolerance and repath interval are read from config once in the constructor.
 */
package de.cytanix.botsystem.ai;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.Bot;
import de.cytanix.botsystem.bot.BotState;
import de.cytanix.botsystem.route.RouteAction;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.Lidded;
import org.bukkit.block.data.Openable;
import org.bukkit.entity.Mannequin;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public final class BotMovementAI {
    private final BotSystemPlugin plugin;
    private final BotPathfinder pathfinder;
    /**
     * Speeds are velocity magnitudes applied each tick, later multiplied by 1.0, or by 0.55 for
     * slow moves.
     */
    private final double walkSpeed;
    private final double sprintSpeed;
    /**
     * Used both as a 3D radius for reaching a route point and as a horizontal radius for advancing
     * past path nodes.
     */
    private final double tolerance;
    private final int pathUpdateTicks;

    public BotMovementAI(BotSystemPlugin plugin, BotPathfinder pathfinder) {
        this.plugin = plugin;
        this.pathfinder = pathfinder;
        this.walkSpeed = plugin.getConfig().getDouble("movement.walking-speed", 0.20);
        this.sprintSpeed = plugin.getConfig().getDouble("movement.sprinting-speed", 0.28);
        this.tolerance = plugin.getConfig().getDouble("movement.waypoint-tolerance", 0.75);
        this.pathUpdateTicks = plugin.getConfig().getInt("performance.path-update-ticks", 8);
    }

    public void tick(Bot bot, long tick) {
        // Eating bots are left alone, since the food logic has already zeroed their horizontal
        // motion.
        if (bot.entity() == null || bot.state() == BotState.DEAD || bot.state() == BotState.EATING) return;
        // Until the idle deadline passes, the bot only brakes.
        if (tick < bot.idleUntilTick()) {
            stopHorizontal(bot.entity());
            return;
        }
        // The choice uses the base state, not the current state, so a temporary state does not
        // change the movement mode.
        if (bot.baseState() == BotState.ROUTE) tickRoute(bot, tick);
        else if (bot.baseState() == BotState.RANDOM_MOVEMENT) tickRandom(bot, tick);
        else stopHorizontal(bot.entity());
    }

    private void tickRoute(Bot bot, long tick) {
        if (bot.route().isEmpty()) { bot.setBaseState(BotState.IDLE); return; }
        // The index is clamped in case the route has become shorter than the stored index.
        int index = Math.min(bot.routeIndex(), bot.route().size() - 1);
        Location target = bot.route().points().get(index);
        if (!target.getWorld().equals(bot.entity().getWorld())) { bot.setBaseState(BotState.IDLE); return; }
        // The check uses squared distances: with tolerance 0.75, the bot counts as arrived within
        // 0.5625 squared blocks.
        if (bot.entity().getLocation().distanceSquared(target) <= tolerance * tolerance) {
            // While a waypoint action is running, the bot stays here and moveTo is skipped for
            // this tick.
            if (!handleRouteAction(bot, index, tick)) return;
            index++;
            if (index >= bot.route().size()) {
                if (plugin.getConfig().getBoolean("movement.route-loop", true)) index = 0;
                else { bot.setBaseState(BotState.IDLE); stopHorizontal(bot.entity()); return; }
            }
            bot.setRouteIndex(index);
            // Clearing the action index lets the next waypoint's action start fresh, and a zero
            // next-path tick forces an immediate repath toward it.
            bot.setRouteActionIndex(-1);
            target = bot.route().points().get(index);
            bot.setNextPathTick(0);
        }
        moveTo(bot, target, tick, true);
    }

    private boolean handleRouteAction(Bot bot, int index, long tick) {
        RouteAction action = bot.route().action(index);
        // MOVE waypoints, and any waypoint without a target block, pass at once.
        if (action.type() == RouteAction.Type.MOVE || action.target() == null) return true;
        Block block = action.target().getBlock();
        // The first tick at a waypoint starts its action: it sets a deadline, equips the tool or
        // block, opens any lid, swings and faces the block. It then returns false.
        if (bot.routeActionIndex() != index) {
            bot.setRouteActionIndex(index);
            bot.setRouteActionUntilTick(tick + actionDuration(action));
            if (action.type() == RouteAction.Type.BREAK)
                equip(bot, action.tool() == null ? Material.DIAMOND_PICKAXE : action.tool());
            if (action.type() == RouteAction.Type.PLACE && action.material() != null)
                equip(bot, action.material());
            if ((action.type() == RouteAction.Type.OPEN || action.type() == RouteAction.Type.TAKE)
                && block.getState() instanceof Lidded lidded) lidded.open();
            bot.entity().swingMainHand();
            // The first turn toward the block centre allows up to 30 degrees, and later ticks
            // allow 18.
            face(bot, block.getLocation().add(.5, .5, .5), 30);
            stopHorizontal(bot.entity());
            return false;
        }
        if (tick < bot.routeActionUntilTick()) {
            stopHorizontal(bot.entity());
            face(bot, block.getLocation().add(.5, .5, .5), 18);
            // During the action the bot swings on every tick that is a multiple of 6.
            if (tick % 6 == 0) bot.entity().swingMainHand();
            return false;
        }
        // Once the deadline passes, the effect is applied and true lets tickRoute move on.
        completeRouteAction(bot, action, block);
        bot.setRouteActionIndex(-1);
        return true;
    }

    private int actionDuration(RouteAction action) {
        // Durations in ticks; any other type, including MOVE, waits 1 tick.
        return switch (action.type()) { case OPEN -> 14; case BREAK -> 18; case PLACE -> 7; case TAKE -> 20; default -> 1; };
    }

    private void completeRouteAction(Bot bot, RouteAction action, Block block) {
        switch (action.type()) {
            // Breaking uses the item in hand as the tool, so drops follow that item; blocks that
            // are already air are skipped.
            case BREAK -> { if (!block.getType().isAir()) { block.breakNaturally(bot.inventory().mainHand()); block.getWorld().playSound(block.getLocation(), Sound.BLOCK_STONE_BREAK, .8f, 1f); } }
            case OPEN -> closeContainer(block);
            case TAKE -> {
                if (block.getState() instanceof Container container)
                    takeItems(bot, container.getInventory(), action.material(), action.amount());
                // The lid is closed even when the block is not a container.
                closeContainer(block);
            }
            case PLACE -> {
                // Only a block material is placed, and only into an empty block.
                if (action.material() != null && action.material().isBlock() && block.isEmpty()) {
                    block.setType(action.material());
                    block.getWorld().playSound(block.getLocation(), Sound.BLOCK_STONE_PLACE, .8f, 1f);
                }
            }
            default -> {}
        }
        // The inventory is synced after every action, so any item changes show on the entity.
        bot.inventory().syncTo(bot.entity());
    }

    /**
     * Moves up to requestedAmount items, of any type when requested is null, from the chest into
     * the bot. For example, asking for 10 from a slot of 64 moves 10, leaves 54 and ends the loop.
     */
    private void takeItems(Bot bot, Inventory chest, Material requested, int requestedAmount) {
        int remaining = requestedAmount;
        for (int i = 0; i < chest.getSize() && remaining > 0; i++) {
            ItemStack stack = chest.getItem(i);
            if (stack == null || stack.getType().isAir()) continue;
            if (requested != null && stack.getType() != requested) continue;
            int amount = Math.min(remaining, stack.getAmount());
            ItemStack moved = stack.clone();
            moved.setAmount(amount);
            // The result of add is treated as the count that did not fit. If nothing fits, the
            // method returns without touching the chest.
            int left = bot.inventory().add(moved);
            int actuallyMoved = amount - left;
            if (actuallyMoved <= 0) return;
            stack.setAmount(stack.getAmount() - actuallyMoved);
            if (stack.getAmount() <= 0) chest.setItem(i, null);
            remaining -= actuallyMoved;
        }
    }

    private void closeContainer(Block block) {
        if (block.getState() instanceof Lidded lidded) lidded.close();
    }

    private void equip(Bot bot, Material material) {
        int slot = bot.inventory().find(material);
        // When the bot lacks the material, a new single-item stack of it is created for the hand.
        ItemStack result = slot == -1 ? new ItemStack(material) : bot.inventory().getRaw(slot).clone();
        // Swaps the old hand item into the slot the equipped item came from, or stores it when the
        // item is new.
        if (slot >= 0) bot.inventory().setRaw(slot, bot.inventory().mainHand());
        else if (slot == -1) bot.inventory().add(bot.inventory().mainHand());
        bot.inventory().setMainHand(result);
        bot.inventory().syncTo(bot.entity());
    }

    private void tickRandom(Bot bot, long tick) {
        // Clears any idle deadline, so random movement never pauses here.
        bot.setIdleUntilTick(0);
        // Tries up to 4 goals. A goal is replaced when missing, in another world, or within about
        // 1.1 blocks (1.2 squared), and it is kept once it yields a non-empty path.
        for (int attempt = 0; attempt < 4; attempt++) {
            Location goal = bot.movementGoal();
            if (goal == null || !goal.getWorld().equals(bot.entity().getWorld()) || bot.entity().getLocation().distanceSquared(goal) < 1.2) {
                goal = pathfinder.randomGoal(bot, plugin.getConfig().getInt("movement.random-radius", 20));
                bot.setMovementGoal(goal);
                bot.setNextPathTick(0);
            }
            // Sprinting is rolled again each tick with chance sprintPreference × 0.35; a
            // preference of 0.6 gives 21%.
            boolean sprint = ThreadLocalRandom.current().nextDouble() < bot.profile().skill().personality().sprintPreference() * .35;
            moveTo(bot, goal, tick, sprint);
            if (!bot.path().isEmpty()) return;
            bot.setMovementGoal(null);
        }
        stopHorizontal(bot.entity());
    }

    public void moveTo(Bot bot, Location goal, long tick, boolean sprint) { moveTo(bot, goal, tick, sprint, 1.0); }
    /**
     * Slow moves never sprint: with the default walk speed, 0.20 × 0.55 = 0.11.
     */
    public void moveToSlow(Bot bot, Location goal, long tick) { moveTo(bot, goal, tick, false, 0.55); }

    private void moveTo(Bot bot, Location goal, long tick, boolean sprint, double multiplier) {
        Mannequin entity = bot.entity();
        if (entity == null || !entity.getWorld().equals(goal.getWorld())) return;
        // Repaths when the timer expires, the path is empty, or the goal moved more than 1.5
        // blocks (2.25 squared).
        if (tick >= bot.nextPathTick() || bot.path().isEmpty() || goalChanged(bot.movementGoal(), goal)) {
            List<Location> path = pathfinder.find(bot, goal);
            bot.setPath(path);
            bot.setMovementGoal(goal);
            // Adds 0 to 2 ticks from the id hash, so bots repath on different ticks; floorMod
            // keeps negative hashes in that range. With the default of 8, the wait is 8 to 10
            // ticks.
            bot.setNextPathTick(tick + pathUpdateTicks + Math.floorMod(bot.id().hashCode(), 3));
        }
        followPath(bot, sprint, multiplier, tick);
    }

    private void followPath(Bot bot, boolean sprint, double multiplier, long tick) {
        Mannequin entity = bot.entity();
        List<Location> path = bot.path();
        if (path.isEmpty()) { stopHorizontal(entity); return; }
        int index = Math.min(bot.pathIndex(), path.size() - 1);
        Location current = entity.getLocation();
        while (index < path.size() - 1 && horizontalDistance(current, path.get(index)) < tolerance) index++;
        bot.setPathIndex(index);
        Location next = path.get(index);
        openDoor(next);
        Vector direction = next.toVector().subtract(current.toVector());
        Vector horizontal = new Vector(direction.getX(), 0, direction.getZ());
        // Under 0.05 blocks of horizontal distance, no velocity is set and the current motion
        // carries on.
        if (horizontal.lengthSquared() < 0.0025) return;
        double speed = (sprint ? sprintSpeed : walkSpeed) * multiplier;
        Vector velocity = horizontal.normalize().multiply(speed);
        Vector currentVelocity = entity.getVelocity();
        // During damage immunity, motion faster than about 1.34 × speed (the square root of 1.8)
        // is left alone, so knockback is not overridden.
        if (entity.getNoDamageTicks() > 0 && currentVelocity.clone().setY(0).lengthSquared() > speed * speed * 1.8) return;
        velocity.setY(currentVelocity.getY());
        // Jumps when the next node is over 0.35 blocks higher or a solid, non-openable block is
        // 0.65 blocks ahead, with a 12-tick cooldown.
        boolean jump = next.getY() > current.getY() + 0.35 || blockedAhead(entity, velocity);
        if (entity.isOnGround() && jump && tick >= bot.nextJumpTick()) {
            velocity.setY(0.42);
            entity.setJumping(true);
            bot.setNextJumpTick(tick + 12);
        } else entity.setJumping(false);
        entity.setVelocity(velocity);
        // With atan2(-x, z), yaw 0 faces +Z and moving toward +X gives -90 degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-velocity.getX(), velocity.getZ()));
        // The turn rate per tick grows with skill: 10 degrees plus 8 per skill point.
        smoothLook(entity, yaw, 0f, 10 + bot.profile().skill().skill() * 8);
        detectStuck(bot, tick);
    }

    public void face(Bot bot, Location target, double maxStep) {
        Location eye = bot.entity().getEyeLocation();
        Vector direction = target.toVector().subtract(eye.toVector());
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.getX(), direction.getZ()));
        // The pitch is negated so a target above the eye gives a negative pitch, which looks
        // upward.
        float pitch = (float) -Math.toDegrees(Math.atan2(direction.getY(), Math.hypot(direction.getX(), direction.getZ())));
        smoothLook(bot.entity(), yaw, pitch, maxStep);
    }

    private void smoothLook(Mannequin entity, float yaw, float pitch, double step) {
        // Wrapping picks the shorter turn: going from -170 to 170 gives a difference of 340,
        // wrapped to -20.
        float yawDiff = wrap(yaw - entity.getYaw());
        float pitchDiff = Math.max((float) -step, Math.min((float) step, pitch - entity.getPitch()));
        float newYaw = entity.getYaw() + Math.max((float) -step, Math.min((float) step, yawDiff));
        // Pitch is kept between -80 and 80 degrees.
        float newPitch = Math.max(-80f, Math.min(80f, entity.getPitch() + pitchDiff));
        entity.setRotation(newYaw, newPitch);
        entity.setBodyYaw(newYaw);
    }

    private boolean blockedAhead(Mannequin entity, Vector velocity) {
        Vector flat = velocity.clone().setY(0);
        if (flat.lengthSquared() < 0.0001) return false;
        Location ahead = entity.getLocation().add(flat.normalize().multiply(0.65));
        // Openable blocks such as doors do not count as blocking, because openDoor opens them.
        return !ahead.getBlock().isPassable() && !(ahead.getBlock().getBlockData() instanceof Openable);
    }

    private void openDoor(Location feet) {
        // Checks the block at foot level and the one above it.
        for (int y = 0; y <= 1; y++) {
            Block block = feet.clone().add(0, y, 0).getBlock();
            if (block.getBlockData() instanceof Openable openable && !openable.isOpen()) {
                openable.setOpen(true);
                block.setBlockData(openable);
            }
        }
    }

    private void detectStuck(Bot bot, long tick) {
        Vector now = bot.entity().getLocation().toVector();
        // Moving less than 0.03 blocks counts as a stuck tick. After more than 25 in a row, the
        // bot repaths and, if on the ground and off cooldown, hops with 0.36 upward speed.
        if (now.distanceSquared(bot.lastPosition()) < 0.0009) bot.setStuckTicks(bot.stuckTicks() + 1);
        else bot.setStuckTicks(0);
        bot.setLastPosition(now);
        if (bot.stuckTicks() > 25) {
            bot.setNextPathTick(0);
            bot.setStuckTicks(0);
            if (bot.entity().isOnGround() && tick >= bot.nextJumpTick()) {
                bot.entity().setVelocity(bot.entity().getVelocity().setY(0.36));
                bot.setNextJumpTick(tick + 16);
            }
        }
    }

    public void stop(Bot bot) { stopHorizontal(bot.entity()); }

    private void stopHorizontal(Mannequin entity) {
        if (entity == null) return;
        Vector velocity = entity.getVelocity();
        // A damaged bot moving faster than 0.08 horizontally is not braked, so knockback is kept.
        if (entity.getNoDamageTicks() > 0 && velocity.clone().setY(0).lengthSquared() > 0.0064) return;
        entity.setVelocity(new Vector(0, velocity.getY(), 0));
    }

    /**
     * A move of more than 1.5 blocks, a different world or no previous goal counts as a changed
     * goal.
     */
    private boolean goalChanged(Location old, Location next) { return old == null || !old.getWorld().equals(next.getWorld()) || old.distanceSquared(next) > 2.25; }
    private double horizontalDistance(Location a, Location b) { return Math.hypot(a.getX() - b.getX(), a.getZ() - b.getZ()); }
    /**
     * Maps an angle into [-180, 180): 270 becomes -90 and -190 becomes 170.
     */
    private float wrap(float value) { value %= 360f; if (value >= 180f) value -= 360f; if (value < -180f) value += 360f; return value; }
}
