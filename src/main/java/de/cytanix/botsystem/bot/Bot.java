/*
 * Holds all per-bot runtime data: its profile, the attached Mannequin entity, inventory, route,
 * current activity, targeting, path following, tick deadlines, hunger and combat counters. Other
 * code reads and writes it through accessor pairs, and Bot enforces only a few rules. Attaching an
 * entity restores the base state, and leaving fight mode clears the target. Food is clamped to
 * 0..20, and saturation is capped at the food level. The long fields ending in Tick only store
 * values callers set; Bot never compares them itself.
 */
package de.cytanix.botsystem.bot;

import de.cytanix.botsystem.inventory.BotInventory;
import de.cytanix.botsystem.route.BotRoute;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public final class Bot {
    private final BotProfile profile;
    /**
     * Not final: it is null while the bot is dead, because markDead calls attach(null), and it is
     * replaced on respawn.
     */
    private Mannequin entity;
    private final BotInventory inventory = new BotInventory();
    private final BotRoute route = new BotRoute();
    /**
     * state is what the bot is doing right now; baseState is what it falls back to after fighting,
     * after leaving fight mode and on attach.
     */
    private BotState state = BotState.IDLE;
    private BotState baseState = BotState.IDLE;
    private boolean fightMode;
    private boolean immortal;
    private boolean nearbyTargets;
    private String team;
    private String skinSource;
    private final Set<UUID> targetIds = new HashSet<>();
    private Player currentTarget;
    private int routeIndex;
    /**
     * Starts at -1, below any valid list index, while routeIndex starts at 0.
     */
    private int routeActionIndex = -1;
    private long routeActionUntilTick;
    private Location movementGoal;
    /**
     * setPath replaces this with a copy, but path() hands out the live list, so callers can change
     * it in place.
     */
    private List<Location> path = new ArrayList<>();
    private int pathIndex;
    private long nextPathTick;
    private long nextTargetTick;
    private long nextAttackTick;
    private long idleUntilTick;
    private long eatingUntilTick;
    private long shieldUntilTick;
    private long nextJumpTick;
    private Location sleepTarget;
    private long nextSleepAttemptTick;
    private ItemUse itemUse;
    /**
     * Both starting values match what respawn restores: food 20, then saturation 5.
     */
    private int foodLevel = 20;
    private float saturation = 5.0F;
    private Vector lastPosition;
    private int stuckTicks;
    /**
     * "-" stands for no recorded attack; the setter also turns null into "-".
     */
    private String lastAttackType = "-";
    private int sweepAttempts, sprintAttempts, criticalAttempts, missedAttempts;
    private int shieldAttempts, shieldBlocks;

    public Bot(BotProfile profile, Mannequin entity) {
        this.profile = profile;
        this.entity = entity;
        // Unlike attach, the constructor needs a non-null entity because it reads its location.
        this.lastPosition = entity.getLocation().toVector();
    }

    public BotProfile profile() { return profile; }
    public String name() { return profile.name(); }
    public UUID id() { return profile.id(); }
    public Mannequin entity() { return entity; }
    /**
     * With a real entity, the state goes back to baseState and lastPosition restarts from the new
     * body's position. With null, only the entity is cleared and the state is left as the caller
     * set it, which is how markDead keeps DEAD.
     */
    public void attach(Mannequin entity) { this.entity = entity; if (entity != null) { this.state = this.baseState; this.lastPosition = entity.getLocation().toVector(); } }
    public BotInventory inventory() { return inventory; }
    public BotRoute route() { return route; }
    public BotState state() { return state; }
    public void setState(BotState state) { this.state = state; }
    public BotState baseState() { return baseState; }
    /**
     * While fighting or eating, only the stored base changes. Example: fightMode true, state
     * FIGHTING, setBaseState(ROUTE) leaves state FIGHTING until setFightMode(false) applies ROUTE.
     */
    public void setBaseState(BotState baseState) { this.baseState = baseState; if (!fightMode && state != BotState.EATING) this.state = baseState; }
    public boolean fightMode() { return fightMode; }
    /**
     * Switching fight mode on changes nothing else; switching it off drops the current target and
     * returns to the base state at once.
     */
    public void setFightMode(boolean fightMode) { this.fightMode = fightMode; if (!fightMode) { currentTarget = null; state = baseState; } }
    public boolean immortal() { return immortal; }
    public void setImmortal(boolean immortal) { this.immortal = immortal; }
    public boolean nearbyTargets() { return nearbyTargets; }
    public void setNearbyTargets(boolean nearbyTargets) { this.nearbyTargets = nearbyTargets; }
    public String team() { return team; }
    public void setTeam(String team) { this.team = team; }
    public String skinSource() { return skinSource; }
    public void setSkinSource(String skinSource) { this.skinSource = skinSource; }
    /**
     * Returns the live set, so callers add and remove target ids on it directly.
     */
    public Set<UUID> targetIds() { return targetIds; }
    public Player currentTarget() { return currentTarget; }
    public void setCurrentTarget(Player currentTarget) { this.currentTarget = currentTarget; }
    public int routeIndex() { return routeIndex; }
    public void setRouteIndex(int routeIndex) { this.routeIndex = routeIndex; }
    public int routeActionIndex() { return routeActionIndex; }
    public void setRouteActionIndex(int routeActionIndex) { this.routeActionIndex = routeActionIndex; }
    public long routeActionUntilTick() { return routeActionUntilTick; }
    public void setRouteActionUntilTick(long routeActionUntilTick) { this.routeActionUntilTick = routeActionUntilTick; }
    public Location movementGoal() { return movementGoal; }
    /**
     * Stores a clone so later edits to the caller's Location do not move the goal; the getter,
     * unlike sleepTarget(), returns the stored object itself.
     */
    public void setMovementGoal(Location movementGoal) { this.movementGoal = movementGoal == null ? null : movementGoal.clone(); }
    public List<Location> path() { return path; }
    /**
     * Copies the list and restarts following at index 0; a null list throws from the ArrayList
     * constructor.
     */
    public void setPath(List<Location> path) { this.path = new ArrayList<>(path); this.pathIndex = 0; }
    public int pathIndex() { return pathIndex; }
    public void setPathIndex(int pathIndex) { this.pathIndex = pathIndex; }
    public long nextPathTick() { return nextPathTick; }
    public void setNextPathTick(long nextPathTick) { this.nextPathTick = nextPathTick; }
    public long nextTargetTick() { return nextTargetTick; }
    public void setNextTargetTick(long nextTargetTick) { this.nextTargetTick = nextTargetTick; }
    public long nextAttackTick() { return nextAttackTick; }
    public void setNextAttackTick(long nextAttackTick) { this.nextAttackTick = nextAttackTick; }
    public long idleUntilTick() { return idleUntilTick; }
    public void setIdleUntilTick(long idleUntilTick) { this.idleUntilTick = idleUntilTick; }
    public long eatingUntilTick() { return eatingUntilTick; }
    public void setEatingUntilTick(long eatingUntilTick) { this.eatingUntilTick = eatingUntilTick; }
    public long shieldUntilTick() { return shieldUntilTick; }
    public void setShieldUntilTick(long shieldUntilTick) { this.shieldUntilTick = shieldUntilTick; }
    public long nextJumpTick() { return nextJumpTick; }
    public void setNextJumpTick(long nextJumpTick) { this.nextJumpTick = nextJumpTick; }
    /**
     * Cloned both on read and on write, so the stored target can never be changed from outside.
     */
    public Location sleepTarget() { return sleepTarget == null ? null : sleepTarget.clone(); }
    public void setSleepTarget(Location sleepTarget) { this.sleepTarget = sleepTarget == null ? null : sleepTarget.clone(); }
    public long nextSleepAttemptTick() { return nextSleepAttemptTick; }
    public void setNextSleepAttemptTick(long nextSleepAttemptTick) { this.nextSleepAttemptTick = nextSleepAttemptTick; }
    public ItemUse itemUse() { return itemUse; }
    public void setItemUse(ItemUse itemUse) { this.itemUse = itemUse; }
    public int foodLevel() { return foodLevel; }
    /**
     * Example: 25 becomes 20 and -3 becomes 0.
     */
    public void setFoodLevel(int foodLevel) { this.foodLevel = Math.max(0, Math.min(20, foodLevel)); }
    public float saturation() { return saturation; }
    /**
     * Capped at the current food level, so food must be set first. Example: setFoodLevel(3) then
     * setSaturation(5) stores 3.0. Lowering food afterwards does not lower saturation already
     * stored.
     */
    public void setSaturation(float saturation) { this.saturation = Math.max(0, Math.min(foodLevel, saturation)); }
    public Vector lastPosition() { return lastPosition; }
    public void setLastPosition(Vector lastPosition) { this.lastPosition = lastPosition; }
    public int stuckTicks() { return stuckTicks; }
    public void setStuckTicks(int stuckTicks) { this.stuckTicks = stuckTicks; }
    public String lastAttackType() { return lastAttackType; }
    public void setLastAttackType(String lastAttackType) { this.lastAttackType = lastAttackType == null ? "-" : lastAttackType; }
    /**
     * The type match is exact and case-sensitive; unknown types count nothing. Misses are counted
     * separately, so a missed SWEEP raises both the sweep and the miss counts.
     */
    public void recordAttack(String type, boolean hit) {
        if ("SWEEP".equals(type)) sweepAttempts++;
        else if ("SPRINT".equals(type)) sprintAttempts++;
        else if ("CRITICAL".equals(type)) criticalAttempts++;
        if (!hit) missedAttempts++;
    }
    public String attackStatistics() {
        return "[Sweep=" + sweepAttempts + " | Sprint=" + sprintAttempts + " | Crit=" + criticalAttempts + " | Miss=" + missedAttempts + "]";
    }
    /**
     * Every call counts an attempt, and only blocked ones count a block, so blocks never exceed
     * attempts.
     */
    public void recordShieldAttempt(boolean blocked) { shieldAttempts++; if (blocked) shieldBlocks++; }
    public String shieldStatistics() { return "[Block=" + shieldBlocks + "/" + shieldAttempts + " | Chance=65%]"; }

    /**
     * Snapshot of one item use in progress: the inventory slot, the hand item before the swap, the
     * stack being consumed, whether it is a golden apple, and the state to go back to afterwards.
     */
    public record ItemUse(int sourceSlot, ItemStack previousHand, ItemStack consumedStack,
                           boolean goldenApple, BotState returnState) {
    }
}
