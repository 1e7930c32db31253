// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.enchantments;

public enum Enchantment {
    SHARPNESS(5), UNBREAKING(3), MENDING(1), SWEEPING_EDGE(3), FIRE_ASPECT(2), PROTECTION(4), FEATHER_FALLING(4);

    private final int maxLevel;

    Enchantment(int maxLevel) { this.maxLevel = maxLevel; }

    public int getMaxLevel() { return maxLevel; }
}
