/*
 * Lets a bot holding a shield in its off hand block hits from players, whether direct or by a
 * player's projectile. Each such hit rolls against the configured block chance and records the
 * result on the bot. On success, the damage event is cancelled, the bot wakes if asleep, and in
 * fight mode it targets the attacker. It then raises the shield for a random number of ticks and
 * damages it by one. A delayed task lowers the shield once that window has passed.
 */
package de.cytanix.botsystem.ai;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.Bot;
import de.cytanix.botsystem.bot.BotManager;
import de.cytanix.botsystem.bot.BotState;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.EquipmentSlot;

public final class BotShieldListener implements Listener {
    private final BotSystemPlugin plugin;
    private final BotManager bots;
    private final double blockChance;
    private final int minimumHoldTicks;
    private final int maximumHoldTicks;

    public BotShieldListener(BotSystemPlugin plugin, BotManager bots) {
        this.plugin = plugin;
        this.bots = bots;
        // Block chance is clamped to 0..1, and hold ticks are at least 2. If the configured
        // maximum is lower than the minimum, it is raised to the minimum.
        this.blockChance = Math.max(0.0, Math.min(1.0, plugin.getConfig().getDouble("combat.shield.block-chance", 0.65)));
        this.minimumHoldTicks = Math.max(2, plugin.getConfig().getInt("combat.shield.minimum-hold-ticks", 8));
        this.maximumHoldTicks = Math.max(minimumHoldTicks, plugin.getConfig().getInt("combat.shield.maximum-hold-ticks", 15));
    }

    /**
     * HIGHEST priority with ignoreCancelled runs this after lower-priority handlers and skips any
     * event they already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerAttack(EntityDamageByEntityEvent event) {
        Bot bot = bots.fromEntity(event.getEntity().getUniqueId()).orElse(null);
        if (bot == null || bot.entity() == null || bot.state() == BotState.DEAD
                || bot.inventory().offHand().getType() != Material.SHIELD) {
            return;
        }
        Player player = attackingPlayer(event.getDamager());
        if (player == null) {
            return;
        }
        boolean success = ThreadLocalRandom.current().nextDouble() < blockChance;
        bot.recordShieldAttempt(success);
        if (!success) {
            return;
        }
        if (bot.state() == BotState.SLEEPING) {
            bot.entity().setPose(Pose.STANDING, false);
            // Restores the base state and clears the bed target, so the sleep logic has to search
            // for a bed again.
            bot.setState(bot.baseState());
            bot.setSleepTarget(null);
        }
        if (bot.fightMode()) {
            bot.targetIds().add(player.getUniqueId());
            bot.setCurrentTarget(player);
            bot.setNextTargetTick(0L);
        }
        // The upper bound of nextInt is exclusive, so the +1 makes the maximum reachable. With
        // bounds of 8 and 15, the hold is 8 to 15 ticks.
        int hold = ThreadLocalRandom.current().nextInt(minimumHoldTicks, maximumHoldTicks + 1);
        long until = Bukkit.getCurrentTick() + hold;
        bot.setShieldUntilTick(until);
        bot.entity().startUsingItem(EquipmentSlot.OFF_HAND);
        event.setCancelled(true);
        boolean broke = bot.inventory().damageOffHand(1);
        bot.inventory().syncTo(bot.entity());
        bot.entity().getWorld().playSound(bot.entity().getLocation(), broke
                ? Sound.ITEM_SHIELD_BREAK
                : Sound.ITEM_SHIELD_BLOCK, 1f, 0.95f);
        // Runs one tick after the hold ends. It lowers the shield only if no later block has
        // pushed shieldUntilTick forward, so overlapping blocks keep the shield up.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (bot.entity() != null && bot.state() != BotState.DEAD
                    && bot.shieldUntilTick() <= Bukkit.getCurrentTick()
                    && bot.entity().hasActiveItem()) {
                bot.entity().clearActiveItem();
            }
        }, hold + 1L);
    }

    /**
     * Returns null for any other damager, including projectiles shot by non-players.
     */
    private Player attackingPlayer(Entity damager) {
        if (damager instanceof Player player) {
            return player;
        }
        if (damager instanceof Projectile projectile
                && projectile.getShooter() instanceof Player player) {
            return player;
        }
        return null;
    }
}
