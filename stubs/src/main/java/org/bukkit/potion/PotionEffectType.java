// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.potion;

public enum PotionEffectType { REGENERATION, ABSORPTION, RESISTANCE, FIRE_RESISTANCE }
