// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.event.entity;

/** Only the spawn reasons are used. */
public final class CreatureSpawnEvent {
    private CreatureSpawnEvent() { }

    public enum SpawnReason { CUSTOM }
}
