// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit;

public enum Sound {
    BLOCK_STONE_BREAK, BLOCK_STONE_PLACE, ENTITY_GENERIC_EAT, ENTITY_PLAYER_ATTACK_CRIT, ENTITY_PLAYER_ATTACK_KNOCKBACK,
    ENTITY_PLAYER_ATTACK_NODAMAGE, ENTITY_PLAYER_ATTACK_SWEEP, ITEM_SHIELD_BLOCK, ITEM_SHIELD_BREAK
}
