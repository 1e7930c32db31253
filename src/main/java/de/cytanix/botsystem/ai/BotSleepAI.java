/*
 * Drives night-time sleeping. Each tick it checks the configured night window and wakes the bot if
 * it is day, or if the bot is fighting, eating or building. Otherwise it finds the nearest bed
 * within a search radius, walks there through BotMovementAI and then lies down. It returns true
 * while it controls the bot's movement this tick.
 */
package de.cytanix.botsystem.ai;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.Bot;
import de.cytanix.botsystem.bot.BotState;

import org.bukkit.Location;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.entity.Pose;

public final class BotSleepAI {
    private final BotSystemPlugin plugin;
    public BotSleepAI(BotSystemPlugin plugin) { this.plugin = plugin; }
    public boolean tick(Bot bot, long tick, BotMovementAI movement) {
        if (!plugin.getConfig().getBoolean("sleep.enabled", true)) return false;
        long time = bot.entity().getWorld().getTime();
        // Both bounds are inclusive and compared directly, so the window does not wrap around time
        // 0.
        boolean night = time >= plugin.getConfig().getLong("sleep.start-time", 12500L)
                && time <= plugin.getConfig().getLong("sleep.end-time", 23500L);
        if (!night || bot.fightMode() || bot.state() == BotState.EATING || bot.state() == BotState.BUILDING) { wake(bot); return false; }
        if (bot.state() == BotState.SLEEPING) { movement.stop(bot); return true; }
        Location bed = bot.sleepTarget();
        if (bed == null) {
            if (tick < bot.nextSleepAttemptTick()) return false;
            // Retries the bed search every 160 to 259 ticks, with an offset fixed per bot from its
            // id hash, so bots do not all scan on the same tick.
            bot.setNextSleepAttemptTick(tick + 160L + Math.floorMod(bot.id().hashCode(), 100));
            bed = nearestBed(bot, plugin.getConfig().getInt("sleep.search-radius", 14));
            // A null result is stored as well, and the next search waits for the following attempt
            // tick.
            bot.setSleepTarget(bed);
            if (bed == null) return false;
        }
        // Aims at the bed block's center, 0.58 above its base.
        Location sleepLocation = bed.clone().add(0.5, 0.58, 0.5);
        // A squared distance of 1.7 is about 1.3 blocks. Beyond that the bot keeps walking toward
        // the bed.
        if (bot.entity().getLocation().distanceSquared(sleepLocation) > 1.7) { movement.moveTo(bot, sleepLocation, tick, false); return true; }
        movement.stop(bot);
        bot.entity().teleport(sleepLocation);
        bot.entity().setPose(Pose.SLEEPING, true);
        bot.setState(BotState.SLEEPING);
        return true;
    }
    /**
     * Resets the pose when either the state or the pose says sleeping, and always clears the bed
     * target.
     */
    public void wake(Bot bot) { if (bot.entity() != null && (bot.state() == BotState.SLEEPING || bot.entity().getPose() == Pose.SLEEPING)) { bot.entity().setPose(Pose.STANDING, false); bot.setState(bot.baseState()); } bot.setSleepTarget(null); }
    private Location nearestBed(Bot bot, int radius) {
        Location center = bot.entity().getLocation(); Location best = null; double bestDistance = Double.MAX_VALUE;
        int verticalRadius = Math.min(5, radius);
        // Scans a square of side 2r+1 with at most ±5 blocks vertically. A radius of 14 checks
        // 29×29×11 = 9251 blocks, and the closest bed by squared distance wins.
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) for (int y = -verticalRadius; y <= verticalRadius; y++) {
            Block block = center.getWorld().getBlockAt(center.getBlockX() + x, center.getBlockY() + y, center.getBlockZ() + z);
            if (!Tag.BEDS.isTagged(block.getType())) continue;
            double distance = block.getLocation().distanceSquared(center);
            if (distance < bestDistance) { bestDistance = distance; best = block.getLocation(); }
        }
        return best;
    }
}
