// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/** An item type and amount with its meta; an amount of 0 or less is an empty (air) stack. */
public class ItemStack {
    private final Material type;
    private int amount;
    private Damageable meta = new Damageable();

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return amount <= 0 ? Material.AIR : type; }
    public int getAmount() { return Math.max(0, amount); }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    /**
     * An air stack still hands back a copy of its meta here, while Paper gives null for air.
     */
    public ItemMeta getItemMeta() { return meta.copy(); }
    /**
     * Always true here, and a null meta throws; Paper accepts null to clear the meta and returns
     * false when the meta does not fit.
     */
    public boolean setItemMeta(ItemMeta meta) { this.meta = (Damageable) meta.copy(); return true; }
    public int getEnchantmentLevel(Enchantment enchantment) { return meta.getEnchantLevel(enchantment); }
    public Map<Enchantment, Integer> getEnchantments() { return meta.getEnchants(); }
    /** Same type and meta; the amount does not count. */
    public boolean isSimilar(ItemStack other) { return other != null && getType() == other.getType() && meta.equals(other.meta); }

    @Override public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = (Damageable) meta.copy();
        return copy;
    }
    @Override public boolean equals(Object other) { return other instanceof ItemStack item && isSimilar(item) && item.amount == amount; }
    @Override public int hashCode() { return getType().hashCode() * 31 + amount; }
    @Override public String toString() {
        String text = getType() + " x" + getAmount();
        if (!meta.getEnchants().isEmpty()) text += " " + meta.getEnchants();
        return meta.getDamage() > 0 ? text + " damage " + meta.getDamage() : text;
    }

    /** How YamlConfiguration writes an item: type, amount, enchantments and damage. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", getType().name());
        map.put("amount", getAmount());
        Map<String, Object> enchantments = new LinkedHashMap<>();
        meta.getEnchants().forEach((enchantment, level) -> enchantments.put(enchantment.name(), level));
        if (!enchantments.isEmpty()) map.put("enchantments", enchantments);
        if (meta.getDamage() > 0) map.put("damage", meta.getDamage());
        return map;
    }
    public static ItemStack deserialize(Map<?, ?> map) {
        Material type = Material.matchMaterial(String.valueOf(map.get("type")));
        ItemStack item = new ItemStack(type == null ? Material.AIR : type, map.get("amount") instanceof Number n ? n.intValue() : 1);
        if (map.get("enchantments") instanceof Map<?, ?> enchantments) {
            enchantments.forEach((name, level) -> item.meta.addEnchant(Enchantment.valueOf(name.toString()), ((Number) level).intValue(), true));
        }
        if (map.get("damage") instanceof Number damage) item.meta.setDamage(damage.intValue());
        return item;
    }
}
