/*
 * Holds a bot's skill level, clamped to 0..1, along with a fixed personality, path bias and timing
 * jitter. It turns skill into accuracy and reaction delays, and derives the rank from skill on
 * each call.
 */
package de.cytanix.botsystem.ai;

import java.util.concurrent.ThreadLocalRandom;

public final class BotSkillProfile {
    private double skill;
    private final BotPersonality personality;
    private final double pathBias;
    private final double timingJitter;

    public BotSkillProfile(double skill, BotPersonality personality, double pathBias, double timingJitter) {
        this.skill = clamp(skill);
        this.personality = personality;
        this.pathBias = pathBias;
        this.timingJitter = timingJitter;
    }

    /**
     * Draws skill in [minimum, maximum), bias in [-1, 1) and jitter in [-0.10, 0.14). nextDouble
     * throws if minimum is not below maximum.
     */
    public static BotSkillProfile random(double minimum, double maximum) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        BotPersonality[] personalities = BotPersonality.values();
        return new BotSkillProfile(
                random.nextDouble(minimum, maximum),
                personalities[random.nextInt(personalities.length)],
                random.nextDouble(-1.0, 1.0),
                random.nextDouble(-0.10, 0.14));
    }

    public double skill() {
        return skill;
    }

    public void setSkill(double skill) {
        this.skill = clamp(skill);
    }

    /**
     * Every rank's skill lies within 0..1, so the value stays in range without clamping.
     */
    public void setRank(BotRank rank) {
        skill = rank.skill();
    }

    public BotRank rank() {
        return BotRank.closest(skill);
    }

    public BotPersonality personality() {
        return personality;
    }

    public double pathBias() {
        return pathBias;
    }

    public double timingJitter() {
        return timingJitter;
    }

    public double accuracy(double minimum, double maximum) {
        // Interpolates linearly between the bounds, so skill 0.5 with bounds 0.2 and 0.8 gives
        // 0.5.
        return minimum + (maximum - minimum) * skill;
    }

    public long reactionTicks(long baseTicks) {
        // Skill 0 scales the base by 1.35 and skill 1 by 0.8. A base of 20 at skill 0.5 gives
        // 21.5, which rounds to 22, and the result is never below 1 tick.
        return Math.max(1L, Math.round(baseTicks * (1.35 - skill * 0.55)));
    }

    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
