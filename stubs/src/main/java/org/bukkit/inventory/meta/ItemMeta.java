// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

/** Name, lore, enchantments and data of an item; ItemStack hands out copies. */
public class ItemMeta {
    private Component displayName;
    private List<Component> lore;
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final PersistentDataContainer data = new PersistentDataContainer();
    protected int damage;

    public void displayName(Component name) { this.displayName = name; }
    public Component displayName() { return displayName; }
    public void lore(List<Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    /**
     * Hands out the stored list itself, so changing it changes the meta; Paper's lore() builds a
     * new list.
     */
    public List<Component> lore() { return lore; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** Without ignoreLevelRestriction a level above the enchantment's maximum is refused. */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > enchantment.getMaxLevel())) return false;
        enchants.put(enchantment, level);
        return true;
    }
    public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }
    public int getEnchantLevel(Enchantment enchantment) { return enchants.getOrDefault(enchantment, 0); }

    public ItemMeta copy() {
        ItemMeta copy = new Damageable();
        copy.displayName = displayName;
        copy.lore(lore);
        copy.enchants.putAll(enchants);
        copy.data.putAll(data);
        copy.damage = damage;
        return copy;
    }
    @Override public boolean equals(Object other) {
        return other instanceof ItemMeta meta && Objects.equals(displayName, meta.displayName) && Objects.equals(lore, meta.lore)
                && enchants.equals(meta.enchants) && data.equals(meta.data) && damage == meta.damage;
    }
    @Override public int hashCode() { return Objects.hash(displayName, enchants, damage); }
}
