/*
 * Runs a fighting bot tick by tick: it re-selects the nearest allowed player on a staggered
 * schedule, aims with noise that shrinks as skill rises, then either moves away while eating,
 * holds a raised shield, backs off to make room for healing, or approaches or strafes and swings
 * when in reach. A swing works in two phases: attack() rolls the hit and queues a PendingAttack
 * for the next tick, and the next call to tick() first checks that it is still valid through
 * resolvePendingAttack before performAttack applies damage, knockback and the sweep. Both maps are
 * keyed by bot id; preparedStyles keeps a critical hit waiting while the bot jumps.
 */
package de.cytanix.botsystem.ai;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.Bot;
import de.cytanix.botsystem.bot.BotState;

import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public final class BotCombatAI {
    private final BotSystemPlugin plugin;
    private final BotMovementAI movement;
    private final int targetUpdateTicks;
    private final double radius;
    private final double range;
    /**
     * The configured milliseconds become ticks at 50 ms each, rounded, with 1 as the lowest value;
     * the default 150 ms gives 3 ticks.
     */
    private final long reactionTicks;
    /**
     * Holds a CRITICAL style across ticks while the jump builds up, so the next attack() uses it
     * instead of rolling a new one.
     */
    private final Map<UUID, AttackStyle> preparedStyles = new ConcurrentHashMap<>();
    /**
     * At most one queued hit per bot; a new put replaces one that was not yet resolved.
     */
    private final Map<UUID, PendingAttack> pendingAttacks = new ConcurrentHashMap<>();

    public BotCombatAI(BotSystemPlugin plugin, BotMovementAI movement) {
        this.plugin = plugin;
        this.movement = movement;
        this.targetUpdateTicks = plugin.getConfig().getInt("performance.target-update-ticks", 10);
        this.radius = plugin.getConfig().getDouble("combat.fight-radius", 20.0);
        this.range = plugin.getConfig().getDouble("combat.attack-range", 3.0);
        this.reactionTicks = Math.max(1, Math.round(
            plugin.getConfig().getLong("combat.reaction-delay-ms", 150L) / 50.0
        ));
    }

    public void tick(Bot bot, long tick, boolean needsHealingSpace) {
        if (!bot.fightMode() || bot.entity() == null) return;
        // A hit queued on the previous tick is resolved before retargeting, so it still lands on
        // the player it was aimed at.
        resolvePendingAttack(bot, tick);
        if (tick >= bot.nextTargetTick() || !valid(bot, bot.currentTarget())) {
            Player previous = bot.currentTarget();
            Player selected = selectTarget(bot);
            bot.setCurrentTarget(selected);
            // The next retarget comes 0 to 3 ticks later than the base interval, depending on the
            // id hash, so bots do not all search on the same tick; with the default 10 the gap is
            // 10 to 13 ticks.
            bot.setNextTargetTick(tick + targetUpdateTicks + Math.floorMod(bot.id().hashCode(), 4));
            // The reaction delay applies only when the target changes to a different Player
            // object, not when the same target is confirmed again.
            if (selected != null && selected != previous) {
                bot.setNextAttackTick(tick + bot.profile().skill().reactionTicks(reactionTicks));
            }
        }
        Player target = bot.currentTarget();
        if (target == null) {
            bot.setState(bot.baseState());
            return;
        }
        boolean eating = bot.state() == BotState.EATING;
        if (!eating) bot.setState(BotState.FIGHTING);
        if (bot.inventory().selectBestWeapon()) bot.inventory().syncTo(bot.entity());
        double distance = bot.entity().getLocation().distance(target.getLocation());
        // The spread is multiplied by (1 - skill), so a skill of 1 aims exactly; with the default
        // 2.5 and a skill of 0.6 the error is 1.0, which gives offsets of up to ±0.02 blocks
        // horizontally and ±0.015 vertically.
        double aimError = plugin.getConfig().getDouble("combat.aim-randomness", 2.5)
            * (1.0 - bot.profile().skill().skill());
        Location aim = target.getEyeLocation().clone().add(
            aimOffset(aimError) * 0.02,
            aimOffset(aimError) * 0.015,
            aimOffset(aimError) * 0.02
        );
        // The turn rate grows with skill, from 5.5 at skill 0 to 14 at skill 1.
        movement.face(bot, aim, 5.5 + bot.profile().skill().skill() * 8.5);
        if (eating) {
            // While eating, the bot walks 4.5 blocks straight away from the target plus a sideways
            // offset of pathBias × 1.4. If both stand in the same spot, the direction falls back
            // to +X so that normalize never sees a zero vector.
            Vector away = bot.entity().getLocation().toVector().subtract(target.getLocation().toVector()).setY(0);
            if (away.lengthSquared() < 0.01) away = new Vector(1, 0, 0);
            Vector side = new Vector(-away.getZ(), 0, away.getX()).normalize()
                .multiply(bot.profile().skill().pathBias() * 1.4);
            Location retreat = bot.entity().getLocation().clone().add(away.normalize().multiply(4.5)).add(side);
            movement.moveToSlow(bot, retreat, tick);
            return;
        }
        // An active shield window with a shield in the off hand means guarding and strafing only,
        // with no swing this tick.
        if (bot.shieldUntilTick() > tick && bot.inventory().offHand().getType() == Material.SHIELD) {
            if (!bot.entity().hasActiveItem()) bot.entity().startUsingItem(EquipmentSlot.OFF_HAND);
            strafe(bot, target, tick);
            return;
        }
        if (bot.entity().hasActiveItem() && bot.state() != BotState.EATING) bot.entity().clearActiveItem();
        // Closer than 4.5 blocks while healing needs space, the bot heads to a point 5 blocks away
        // and does not attack.
        if (needsHealingSpace && distance < 4.5) {
            Vector away = bot.entity().getLocation().toVector().subtract(target.getLocation().toVector()).setY(0);
            if (away.lengthSquared() < 0.001) away = new Vector(1, 0, 0);
            away.normalize().multiply(5.0);
            movement.moveTo(bot, bot.entity().getLocation().add(away), tick, true);
            return;
        }
        Location approach = approachPoint(bot, target, distance);
        // The bot keeps moving until it is within 92% of the range; with a range of 3 it moves
        // beyond 2.76 blocks. Inside 6 blocks the path is forced to refresh within 2 ticks so the
        // approach point is followed closely.
        if (distance > range * 0.92) {
            if (distance < 6.0) bot.setNextPathTick(Math.min(bot.nextPathTick(), tick + 2));
            movement.moveTo(bot, approach, tick, true);
        } else {
            movement.stop(bot);
            strafe(bot, target, tick);
        }
        // The swing check uses the full range, so between 2.76 and 3 blocks the bot both moves and
        // attacks in the same tick.
        if (distance <= range && tick >= bot.nextAttackTick() && bot.entity().hasLineOfSight(target)) {
            attack(bot, target, tick, distance);
        }
    }

    // Zufälliger Zielversatz in [-aimError, aimError); ohne Streuung kein Versatz.
    private double aimOffset(double aimError) {
        // nextDouble(origin, bound) requires origin below bound, so a spread of zero or less must
        // return before the call.
        if (aimError <= 0.0) return 0.0;
        return ThreadLocalRandom.current().nextDouble(-aimError, aimError);
    }

    /**
     * Picks the nearest valid player who is either allowed by nearbyTargets or listed in
     * targetIds, or returns null when no player passes.
     */
    private Player selectTarget(Bot bot) {
        return plugin.getServer().getOnlinePlayers().stream()
            .filter(player -> valid(bot, player))
            .filter(player -> bot.nearbyTargets() || bot.targetIds().contains(player.getUniqueId()))
            .min(Comparator.comparingDouble(player -> player.getLocation().distanceSquared(bot.entity().getLocation())))
            .orElse(null);
    }

    /**
     * Comparing squared distances avoids a square root; the default radius of 20 gives 400.
     */
    private boolean valid(Bot bot, Player player) {
        return player != null && player.isOnline() && !player.isDead()
            && player.getWorld().equals(bot.entity().getWorld())
            && player.getLocation().distanceSquared(bot.entity().getLocation()) <= radius * radius;
    }

    /**
     * Beyond 8 blocks the bot heads straight at the target. Closer in, it aims for a point 1.5
     * blocks from the target on the bot's own side, turned by a flank angle in radians.
     */
    private Location approachPoint(Bot bot, Player target, double distance) {
        if (distance > 8.0) return target.getLocation();
        double angle = Math.atan2(bot.entity().getZ() - target.getZ(), bot.entity().getX() - target.getX());
        double flank = bot.profile().skill().pathBias() * 0.75 + sameTargetOffset(bot, target);
        return target.getLocation().clone().add(
            Math.cos(angle + flank) * 1.5,
            0,
            Math.sin(angle + flank) * 1.5
        );
    }

    /**
     * Spreads bots that share a target around it. With 3 peers the modulus is min(7, 5) = 5, so
     * the hash gives 0 to 4; subtracting 1.5 gives -1.5 to 2.5, and multiplying by 0.32 gives a
     * flank of -0.48 to 0.8 radians. The peers are counted again over all bots on every call.
     */
    private double sameTargetOffset(Bot bot, Player target) {
        long peers = plugin.bots().all().stream()
            .filter(other -> other != bot && target.equals(other.currentTarget()))
            .count();
        if (peers == 0) return 0.0D;
        return (Math.floorMod(bot.id().hashCode(), (int) Math.min(7L, peers + 2L)) - peers / 2.0D) * 0.32D;
    }

    private void strafe(Bot bot, Player target, long tick) {
        if (!plugin.getConfig().getBoolean("combat.strafing.enabled", true)) return;
        // A higher strafePreference makes strafing more likely on a given tick; the roll happens
        // on every call.
        if (ThreadLocalRandom.current().nextDouble() > bot.profile().skill().personality().strafePreference()) return;
        Vector radial = bot.entity().getLocation().toVector().subtract(target.getLocation().toVector()).setY(0);
        if (radial.lengthSquared() < 0.001) radial = new Vector(1, 0, 0);
        else radial.normalize();
        // The 1.5 block sidestep is perpendicular to the line to the target, and the sign of
        // pathBias fixes its direction for each bot.
        Vector side = new Vector(-radial.getZ(), 0, radial.getX()).multiply(bot.profile().skill().pathBias() >= 0 ? 1.5 : -1.5);
        movement.moveTo(bot, bot.entity().getLocation().add(side), tick, false);
    }

    /**
     * Accuracy starts from the skill's value between the configured minimum and maximum, then
     * loses 0.055 for each block beyond 1.5 and up to 0.18 for the target's horizontal speed
     * (speed × 0.24). At 3 blocks from a player standing still, the distance alone costs 0.0825.
     */
    private void attack(Bot bot, Player target, long tick, double distance) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        double minAccuracy = plugin.getConfig().getDouble("combat.accuracy.minimum", 0.42);
        double maxAccuracy = plugin.getConfig().getDouble("combat.accuracy.maximum", 0.88);
        double accuracy = bot.profile().skill().accuracy(minAccuracy, maxAccuracy);
        // Bewegung und Entfernung reduzieren die praktische Trefferquote deutlich.
        accuracy -= Math.max(0.0, distance - 1.5) * 0.055;
        accuracy -= Math.min(0.18, target.getVelocity().clone().setY(0).length() * 0.24);
        boolean misses = plugin.getConfig().getBoolean("combat.misses.enabled", true);
        AttackStyle style = preparedStyles.remove(bot.id());
        if (style == null) style = chooseAttackStyle(random);

        // A critical hit jumps first when the bot is on the ground and its jump cooldown has
        // passed, and it waits while the bot is still rising or near the top of the jump.
        // Otherwise it swings right away, either falling or on the ground during the jump
        // cooldown.
        if (style == AttackStyle.CRITICAL) {
            if (bot.entity().isOnGround() && tick >= bot.nextJumpTick()) {
                preparedStyles.put(bot.id(), style);
                bot.entity().setJumping(true);
                // An upward velocity of 0.42 starts the jump; the attack is retried in 3 ticks and
                // another jump is allowed after 18.
                bot.entity().setVelocity(bot.entity().getVelocity().setY(0.42));
                bot.setNextJumpTick(tick + 18);
                bot.setNextAttackTick(tick + 3);
                return;
            }
            if (!bot.entity().isOnGround() && bot.entity().getVelocity().getY() > -0.025) {
                preparedStyles.put(bot.id(), style);
                bot.setNextAttackTick(tick + 1);
                return;
            }
        }

        long cooldown = attackCooldown(bot.inventory().mainHand(), bot.profile().skill());
        // The cooldown is set before the hit roll, so a miss costs as much time as a hit.
        bot.setNextAttackTick(tick + cooldown);
        bot.setLastAttackType("[" + style.name() + "]");
        bot.entity().swingMainHand();
        // With misses disabled, every swing counts as a hit, whatever the accuracy.
        boolean hit = !misses || random.nextDouble() <= accuracy;
        bot.recordAttack(style.name(), hit);
        if (!hit) {
            target.getWorld().playSound(bot.entity().getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 0.65f, 1.0f);
            return;
        }

        if (style == AttackStyle.SPRINT) {
            Vector forward = target.getLocation().toVector().subtract(bot.entity().getLocation().toVector()).setY(0);
            if (forward.lengthSquared() > 0.001) {
                bot.entity().setVelocity(bot.entity().getVelocity().add(forward.normalize().multiply(0.20)));
            }
        }
        // Der eigentliche Schaden wird um einen Tick verzögert ausgeführt.
        pendingAttacks.put(bot.id(), new PendingAttack(target.getUniqueId(), style, tick + 1));
        // The chance of a sprint reset grows with skill (0.35 × skill); a reset forces a path
        // refresh within 2 ticks.
        if (plugin.getConfig().getBoolean("combat.sprint-reset.enabled", true)
            && random.nextDouble() < 0.35 * bot.profile().skill().skill()) {
            bot.setNextPathTick(tick + 2);
        }
    }

    /**
     * The recheck allows 0.35 blocks beyond the attack range, so with a range of 3 a target up to
     * 3.35 blocks away still takes the hit. A player who left, died, changed world or broke line
     * of sight gets only the miss sound.
     */
    private void resolvePendingAttack(Bot bot, long tick) {
        PendingAttack pending = pendingAttacks.get(bot.id());
        if (pending == null || tick < pending.executeTick()) return;
        pendingAttacks.remove(bot.id());
        Player target = plugin.getServer().getPlayer(pending.targetId());
        if (target == null || !valid(bot, target)
            || bot.entity().getLocation().distanceSquared(target.getLocation()) > (range + 0.35) * (range + 0.35)
            || !bot.entity().hasLineOfSight(target)) {
            bot.entity().getWorld().playSound(bot.entity().getLocation(), Sound.ENTITY_PLAYER_ATTACK_NODAMAGE, 0.65f, 1.0f);
            return;
        }
        performAttack(bot, target, pending.style());
    }

    /**
     * Weighted draw over the three chances; with the defaults 0.65/0.25/0.10, a roll of 0.7 falls
     * past sweep and gives SPRINT. The total is at least 0.001 so nextDouble never gets a bound of
     * zero; if all three chances are 0, every roll ends as CRITICAL.
     */
    private AttackStyle chooseAttackStyle(ThreadLocalRandom random) {
        double sweep = plugin.getConfig().getDouble("combat.attack-types.sweep-chance", 0.65);
        double sprint = plugin.getConfig().getDouble("combat.attack-types.sprint-chance", 0.25);
        double critical = plugin.getConfig().getDouble("combat.attack-types.critical-chance", 0.10);
        double total = Math.max(0.001, sweep + sprint + critical);
        double roll = random.nextDouble(total);
        if (roll < sweep) return AttackStyle.SWEEP;
        if (roll < sweep + sprint) return AttackStyle.SPRINT;
        return AttackStyle.CRITICAL;
    }

    /**
     * A critical hit deals 1.5× damage with knockback 0.38, a sprint hit gives knockback 0.62 at
     * normal damage, and a sweep gives knockback 0.30 and also hits nearby players. Knockback is
     * applied only if the target survived the damage.
     */
    private void performAttack(Bot bot, Player target, AttackStyle style) {
        double damage = weaponDamage(bot.inventory().mainHand());
        double knockback;
        if (style == AttackStyle.CRITICAL) {
            target.getWorld().spawnParticle(
                Particle.CRIT, target.getEyeLocation().subtract(0, 0.5, 0), 12, 0.35, 0.45, 0.35, 0.15
            );
            target.getWorld().playSound(target.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.9f, 1.0f);
            damage *= 1.5;
            knockback = 0.38;
        } else if (style == AttackStyle.SPRINT) {
            target.getWorld().playSound(target.getLocation(), Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 0.9f, 1.0f);
            knockback = 0.62;
        } else {
            target.getWorld().spawnParticle(Particle.SWEEP_ATTACK, target.getLocation().add(0, 1.0, 0), 1);
            target.getWorld().playSound(target.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 0.9f, 1.0f);
            knockback = 0.30;
        }
        target.damage(damage, bot.entity());
        if (!target.isDead()) {
            target.knockback(knockback, bot.entity().getX() - target.getX(), bot.entity().getZ() - target.getZ());
        }
        if (style == AttackStyle.SWEEP) sweepNearby(bot, target);
    }

    /**
     * Every player within 1.5 blocks of the primary target (2.25 squared) who passes the same
     * target filter as selectTarget takes half of the weapon damage.
     */
    private void sweepNearby(Bot bot, Player primary) {
        for (Player nearby : primary.getWorld().getPlayers()) {
            if (nearby == primary || nearby.isDead()) continue;
            if (nearby.getLocation().distanceSquared(primary.getLocation()) > 2.25) continue;
            if (bot.nearbyTargets() || bot.targetIds().contains(nearby.getUniqueId())) {
                nearby.damage(weaponDamage(bot.inventory().mainHand()) * 0.50, bot.entity());
            }
        }
    }

    /**
     * Base ticks depend on the weapon type, then a personal delay (timingJitter × base, at least
     * 0) and a random human delay are added, with 10 ticks as the lowest result. For a sword,
     * jitter 0.1 and skill 0.5: 12.5 + 1.25, and nextInt(1, 4) gives 1 to 3, so a roll of 2 gives
     * ceil(15.75) = 16 ticks.
     */
    private long attackCooldown(ItemStack weapon, BotSkillProfile skill) {
        double base = switch (weapon.getType()) {
            case DIAMOND_AXE, NETHERITE_AXE, GOLDEN_AXE -> 20.0;
            case WOODEN_AXE, STONE_AXE -> 25.0;
            case IRON_AXE -> 22.3;
            default -> weapon.getType().name().endsWith("_SWORD") ? 12.5 : 10.0;
        };
        double personalDelay = Math.max(0.0, skill.timingJitter() * base);
        int humanDelay = ThreadLocalRandom.current().nextInt(1, Math.max(2, 5 - (int) Math.round(skill.skill() * 2.0)));
        return Math.max(10, (long) Math.ceil(base + personalDelay + humanDelay));
    }

    /**
     * Base damage comes from the item's name, and any other item, an empty hand included, deals
     * 1.0. Sharpness adds 0.5 × level + 0.5, so level 3 adds 2.0.
     */
    private double weaponDamage(ItemStack weapon) {
        double damage = switch (weapon.getType().name()) {
            case "WOODEN_SWORD", "GOLDEN_SWORD" -> 4.0;
            case "STONE_SWORD" -> 5.0;
            case "IRON_SWORD" -> 6.0;
            case "DIAMOND_SWORD" -> 7.0;
            case "NETHERITE_SWORD" -> 8.0;
            case "WOODEN_AXE", "GOLDEN_AXE" -> 7.0;
            case "STONE_AXE", "IRON_AXE", "DIAMOND_AXE" -> 9.0;
            case "NETHERITE_AXE" -> 10.0;
            default -> 1.0;
        };
        int sharpness = weapon.getEnchantmentLevel(Enchantment.SHARPNESS);
        return damage + (sharpness > 0 ? 0.5 * sharpness + 0.5 : 0.0);
    }

    private enum AttackStyle { SWEEP, SPRINT, CRITICAL }
    /**
     * Records who was swung at, with which style, and the brain tick on which the damage may be
     * applied.
     */
    private record PendingAttack(UUID targetId, AttackStyle style, long executeTick) {}
}
