/*
 * Named skill tiers, ordered from lowest to highest, each with a display label and a skill level
 * from 0.16 up to 0.84.
 */
package de.cytanix.botsystem.ai;

import java.util.Locale;

public enum BotRank {
    NOOB("Noob", 0.16),
    OKAY("Okay", 0.34),
    LT5("LT5", 0.50),
    HT5("HT5", 0.60),
    LT4("LT4", 0.72),
    HT4("HT4", 0.84);

    private final String label;
    private final double skill;

    private BotRank(String label, double skill) {
        this.label = label;
        this.skill = skill;
    }

    public String label() {
        return label;
    }

    public double skill() {
        return skill;
    }

    /**
     * Matches the constant name regardless of case, so "ht5" gives HT5. Returns null for an
     * unknown name.
     */
    public static BotRank parse(String value) {
        try {
            return BotRank.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Picks the rank whose skill lies nearest to the given value. Only a strictly smaller distance
     * replaces the current pick, so ties keep the earlier rank. For example, 0.0 gives NOOB and
     * 0.95 gives HT4.
     */
    public static BotRank closest(double skill) {
        BotRank closest = NOOB;
        for (BotRank rank : values()) {
            if (Math.abs(rank.skill - skill) < Math.abs(closest.skill - skill)) {
                closest = rank;
            }
        }
        return closest;
    }
}
