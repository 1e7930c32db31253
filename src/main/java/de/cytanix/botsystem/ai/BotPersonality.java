/*
 * Three fixed personality presets, each holding an aggression multiplier and sprint and strafe
 * preferences. AGGRESSIVE is highest on all three values, CAUTIOUS lowest, and BALANCED sits in
 * between.
 */
package de.cytanix.botsystem.ai;

public enum BotPersonality {
    AGGRESSIVE(1.12, 0.85, 0.75),
    BALANCED(1.0, 0.65, 0.55),
    CAUTIOUS(0.88, 0.45, 0.35);

    private final double aggression;
    private final double sprintPreference;
    private final double strafePreference;

    private BotPersonality(double aggression, double sprintPreference, double strafePreference) {
        this.aggression = aggression;
        this.sprintPreference = sprintPreference;
        this.strafePreference = strafePreference;
    }

    public double aggression() {
        return aggression;
    }

    public double sprintPreference() {
        return sprintPreference;
    }

    public double strafePreference() {
        return strafePreference;
    }
}
