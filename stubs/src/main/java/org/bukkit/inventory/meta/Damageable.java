// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.inventory.meta;

/** Every item's meta can carry damage, as on a server. */
public class Damageable extends ItemMeta {
    public int getDamage() { return damage; }
    public void setDamage(int damage) { this.damage = damage; }
}
