// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

/** What an entity wears and holds; the setters store copies. */
public class EntityEquipment {
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (item == null || item.getType().isAir()) items.remove(slot); else items.put(slot, item.clone());
    }
    public ItemStack getItem(EquipmentSlot slot) { return items.containsKey(slot) ? items.get(slot).clone() : new ItemStack(Material.AIR); }
    public void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }
    public void setItemInOffHand(ItemStack item) { setItem(EquipmentSlot.OFF_HAND, item); }
    public void setHelmet(ItemStack item) { setItem(EquipmentSlot.HEAD, item); }
    public void setChestplate(ItemStack item) { setItem(EquipmentSlot.CHEST, item); }
    public void setLeggings(ItemStack item) { setItem(EquipmentSlot.LEGS, item); }
    public void setBoots(ItemStack item) { setItem(EquipmentSlot.FEET, item); }
    public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    /** Stand-in: copies of everything worn and held, as a death drops it. */
    public List<ItemStack> contents() { return new ArrayList<>(items.values().stream().map(ItemStack::clone).toList()); }
}
