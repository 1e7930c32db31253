/*
 * Lets a fighting bot eat golden apples when its health falls to a configured threshold, building
 * on the inherited eating cycle. tickCombat either advances a meal already under way through the
 * base tick or starts one with the healing flag set. That flag makes the base finishEating call
 * the overridden finishGoldenApple instead of adding hunger and saturation.
 */
package de.cytanix.botsystem.ai;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.Bot;
import de.cytanix.botsystem.bot.BotState;

import org.bukkit.Material;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class BotCombatHealingAI extends BotFoodAI {

    public BotCombatHealingAI(BotSystemPlugin plugin) { super(plugin); }

    public boolean tickCombat(Bot bot, long tick) {
        // Any meal in progress, healing or not, is advanced by the base tick, which keeps
        // returning true until the 32-tick meal ends.
        if (bot.state() == BotState.EATING) return tick(bot, tick);
        if (!bot.fightMode() || !plugin.getConfig().getBoolean("combat-healing.golden-apple-enabled", true)) return false;
        if (bot.entity().getHealth() > plugin.getConfig().getDouble("combat-healing.eat-golden-apple-below-health", 8.0)) return false;
        // The value 16 is a squared distance, so eating waits until the target is at least 4
        // blocks away; with no target, distance does not block eating.
        if (bot.currentTarget() != null && bot.entity().getLocation().distanceSquared(bot.currentTarget().getLocation()) < 16) return false;

        int slot = bot.inventory().find(Material.GOLDEN_APPLE);
        // Plain golden apples are tried first; enchanted ones are considered only when their own
        // option is on, which defaults to false.
        if (slot != -1) return beginEating(bot, slot, true, tick);
        if (plugin.getConfig().getBoolean("combat-healing.enchanted-golden-apple-enabled", false)) {
            slot = bot.inventory().find(Material.ENCHANTED_GOLDEN_APPLE);
            if (slot != -1) return beginEating(bot, slot, true, tick);
        }
        return false;
    }

    /**
     * True in the situation where tickCombat would hold back only because of distance: fighting
     * mode, a target present, health at or below the threshold, and an apple of either kind in the
     * inventory.
     */
    public boolean needsSpace(Bot bot) {
        return bot.fightMode() && bot.currentTarget() != null
            && bot.entity().getHealth() <= plugin.getConfig().getDouble("combat-healing.eat-golden-apple-below-health", 8.0)
            && (bot.inventory().find(Material.GOLDEN_APPLE) != -1 || bot.inventory().find(Material.ENCHANTED_GOLDEN_APPLE) != -1);
    }

    @Override
    protected void finishGoldenApple(Bot bot, Material apple) {
        // Durations are in ticks: regeneration II lasts 400 ticks for an enchanted apple and 100
        // otherwise, while absorption lasts 2400 ticks at amplifier 3 or 0.
        bot.entity().addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION,
            apple == Material.ENCHANTED_GOLDEN_APPLE ? 400 : 100, 1));
        bot.entity().addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 2400,
            apple == Material.ENCHANTED_GOLDEN_APPLE ? 3 : 0));
        if (apple == Material.ENCHANTED_GOLDEN_APPLE) {
            bot.entity().addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 6000, 0));
            bot.entity().addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 6000, 0));
        }
    }
}
