/*
 * Drives every bot once per server tick and picks, per bot, which AI owns that tick. A running
 * build job comes first. Otherwise fight mode wakes the bot and runs combat healing and then
 * combat, while peaceful bots try sleep, then food, then free movement, stopping at the first one
 * that reports it is busy. Hunger and regeneration are applied after every path that does not
 * throw. Dead bots and bots without a valid entity are skipped, and a RuntimeException from one
 * bot is logged so the loop goes on to the next bot.
 */
package de.cytanix.botsystem.ai;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.Bot;
import de.cytanix.botsystem.bot.BotManager;
import de.cytanix.botsystem.bot.BotState;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.scheduler.BukkitTask;

public final class BotBrainTask implements Runnable {
    private final BotSystemPlugin plugin;
    private final BotManager bots;
    private final BotMovementAI movement;
    private final BotCombatAI combat;
    private final BotFoodAI food;
    private final BotCombatHealingAI healing;
    private final BotSleepAI sleep;
    private BukkitTask task;
    /**
     * Counts the brain's own ticks from 1 upward; every staggered schedule below is computed
     * against this counter, not the server's.
     */
    private long tick;

    public BotBrainTask(BotSystemPlugin plugin, BotManager bots) {
        this.plugin = plugin; this.bots = bots;
        BotPathEvaluator evaluator = new BotPathEvaluator(plugin);
        BotPathfinder pathfinder = new BotPathfinder(plugin, evaluator);
        this.movement = new BotMovementAI(plugin, pathfinder);
        this.combat = new BotCombatAI(plugin, movement);
        this.food = new BotFoodAI(plugin);
        this.healing = new BotCombatHealingAI(plugin);
        this.sleep = new BotSleepAI(plugin);
    }

    /**
     * A delay of 1 and a period of 1 mean run() is called on every server tick.
     */
    public void start() { task = plugin.getServer().getScheduler().runTaskTimer(plugin, this, 1L, 1L); }
    public void stop() { if (task != null) task.cancel(); task = null; }

    @Override public void run() {
        tick++;
        for (Bot bot : bots.all()) {
            if (bot.state() == BotState.DEAD || bot.entity() == null || !bot.entity().isValid()) continue;
            try {
                // When a build job takes the tick, the other AIs are skipped, but hunger still
                // applies.
                if (plugin.builds().tick(bot, tick, movement)) {
                    updateHunger(bot);
                    continue;
                }
                if (bot.fightMode()) {
                    sleep.wake(bot);
                    boolean eating = healing.tickCombat(bot, tick);
                    // Combat is skipped while healing is busy, unless healing has put the bot into
                    // EATING, because combat then moves the bot away from the target while it
                    // eats.
                    if (!eating || bot.state() == BotState.EATING) combat.tick(bot, tick, healing.needsSpace(bot));
                } else {
                    boolean sleeping = sleep.tick(bot, tick, movement);
                    if (!sleeping) {
                        boolean eating = food.tick(bot, tick);
                        if (!eating) movement.tick(bot, tick);
                    }
                }
                updateHunger(bot);
            } catch (RuntimeException error) {
                plugin.getLogger().warning("AI-Fehler bei " + bot.name() + ": " + error.getMessage());
            }
        }
    }

    private void updateHunger(Bot bot) {
        // floorMod maps each bot's id hash to a fixed phase in 0..79, even for a negative hash, so
        // bots spread their hunger work over 80 ticks; phase 17 acts at ticks 17, 97, 177 and so
        // on.
        if (tick % 80 == Math.floorMod(bot.id().hashCode(), 80)) {
            // An empty food bar deals 1 damage per cycle. A full-enough bar (18 or more) outside
            // fight mode heals at most 1 point, paid from saturation first and from food only when
            // saturation is gone.
            if (bot.foodLevel() <= 0) {
                bot.entity().damage(1.0);
            } else if (!bot.fightMode() && bot.foodLevel() >= 18) {
                AttributeInstance max = bot.entity().getAttribute(Attribute.MAX_HEALTH);
                if (max != null && bot.entity().getHealth() < max.getValue()) {
                    bot.entity().heal(Math.min(1.0, max.getValue() - bot.entity().getHealth()));
                    if (bot.saturation() > 0.0f) bot.setSaturation(bot.saturation() - 1.0f);
                    else bot.setFoodLevel(bot.foodLevel() - 1);
                }
            }
        }
        // Moving or fighting drains one point every 200 ticks at the bot's own phase, again taken
        // from saturation before food.
        if (tick % 200 == Math.floorMod(bot.id().hashCode(), 200)
            && (bot.state() == BotState.FIGHTING || bot.state() == BotState.ROUTE || bot.state() == BotState.RANDOM_MOVEMENT)) {
            if (bot.saturation() > 0.0f) bot.setSaturation(bot.saturation() - 1.0f);
            else bot.setFoodLevel(bot.foodLevel() - 1);
        }
    }
}
