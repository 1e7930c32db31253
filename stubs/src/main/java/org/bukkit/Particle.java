// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit;

public enum Particle { CRIT, END_ROD, SWEEP_ATTACK, WAX_ON }
