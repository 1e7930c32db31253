// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

public class EntityDamageEvent extends CancellableEvent {
    private final Entity entity;
    private final double damage;

    public EntityDamageEvent(Entity entity, double damage) { this.entity = entity; this.damage = damage; }

    public Entity getEntity() { return entity; }
    /** No armour or resistance in the stand-in: the final damage is the damage. */
    public double getFinalDamage() { return damage; }
}
