// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/** Health, damage and death, equipment, potion effects and the item in use. */
public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private double health = 20;
    private final EntityEquipment equipment = new EntityEquipment();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private EquipmentSlot activeHand;
    private int swings;

    protected LivingEntity(Server server, Location location) { super(server, location); }

    public double getHealth() { return health; }
    public void setHealth(double health) { this.health = Math.max(0, Math.min(maxHealth.getValue(), health)); }
    public void heal(double amount) { setHealth(health + amount); }
    public AttributeInstance getAttribute(Attribute attribute) { return attribute == Attribute.MAX_HEALTH ? maxHealth : null; }
    @Override public boolean isDead() { return health <= 0 || super.isDead(); }

    public void damage(double amount) { damage(amount, null); }

    /** Fires the damage event; unless it is cancelled, health falls, and at 0 the entity dies. */
    public void damage(double amount, Entity source) {
        if (isDead()) return;
        EntityDamageEvent event = source == null
                ? new EntityDamageEvent(this, amount)
                : new EntityDamageByEntityEvent(source, this, amount);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        setNoDamageTicks(10);
        health = Math.max(0, health - event.getFinalDamage());
        if (health <= 0) die();
    }

    /** The death event may change the drops; what is left of them lands as items. */
    protected void die() {
        List<ItemStack> drops = new ArrayList<>(equipment.contents());
        server.getPluginManager().callEvent(new EntityDeathEvent(this, drops));
        for (ItemStack drop : drops) getWorld().addEntity(new Item(server, getLocation(), drop));
        remove();
    }

    /** Pushes the entity away from the given direction, as a hit does. */
    public void knockback(double strength, double directionX, double directionZ) {
        Vector push = new Vector(directionX, 0, directionZ);
        if (push.lengthSquared() < 1.0E-5) return;
        push.normalize().multiply(strength);
        Vector old = getVelocity();
        setVelocity(new Vector(old.getX() / 2 - push.getX(), isOnGround() ? Math.min(0.4, old.getY() / 2 + strength) : old.getY(),
                old.getZ() / 2 - push.getZ()));
    }

    public Location getEyeLocation() { return getLocation().add(0, getPose() == Pose.SLEEPING ? 0.2 : 1.62, 0); }
    /** True when no solid block lies on the straight line between the two eyes. */
    public boolean hasLineOfSight(Entity other) {
        Location from = getEyeLocation();
        Location to = other instanceof LivingEntity living ? living.getEyeLocation() : other.getLocation();
        Vector step = to.toVector().subtract(from.toVector());
        int steps = (int) Math.ceil(step.length() / 0.2);
        for (int i = 1; i < steps; i++) {
            if (from.clone().add(step.clone().multiply((double) i / steps)).getBlock().getType().isSolid()) return false;
        }
        return true;
    }

    public EntityEquipment getEquipment() { return equipment; }
    public boolean addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); return true; }
    public List<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    public void swingMainHand() { swings++; }
    public int swings() { return swings; }
    /** Body turn, jump animation, entity pushing and despawning are not simulated: these four change nothing. */
    public void setBodyYaw(float yaw) { }
    public void setJumping(boolean jumping) { }
    public void setCollidable(boolean collidable) { }
    public void setRemoveWhenFarAway(boolean remove) { }
    public boolean hasActiveItem() { return activeHand != null; }
    public EquipmentSlot getActiveItemHand() { return activeHand; }
    public void startUsingItem(EquipmentSlot hand) { activeHand = hand; }
    public void clearActiveItem() { activeHand = null; }
    /** The plug-in itself takes the eaten item; the stand-in only ends the use. */
    public void completeUsingActiveItem() { activeHand = null; }

    @Override public void tick() {
        super.tick();
        effects.replaceAll((type, effect) -> new PotionEffect(type, effect.getDuration() - 1, effect.getAmplifier()));
        effects.values().removeIf(effect -> effect.getDuration() <= 0);
    }

    /** Stand-in: what the entity wears and holds, for status lines. */
    public String describeEquipment() {
        StringBuilder text = new StringBuilder();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack item = equipment.getItem(slot);
            if (item.getType() != Material.AIR) text.append(' ').append(slot).append('=').append(item);
        }
        return text.isEmpty() ? " nothing" : text.toString();
    }
}
