// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

/** Slots 0..8 hotbar, 9..35 storage, 36..39 boots, leggings, chestplate, helmet, 40 off hand. */
public class PlayerInventory extends Inventory {
    public static final int BOOTS = 36, LEGGINGS = 37, CHESTPLATE = 38, HELMET = 39, OFF_HAND = 40;
    private int heldItemSlot;

    public PlayerInventory() { super(null, 41, Component.text("Inventory")); }

    @Override protected int storageSize() { return 36; }
    public ItemStack[] getStorageContents() {
        ItemStack[] contents = new ItemStack[36];
        for (int slot = 0; slot < 36; slot++) contents[slot] = getItem(slot) == null ? null : getItem(slot).clone();
        return contents;
    }
    public int getHeldItemSlot() { return heldItemSlot; }
    /**
     * No range check here; Paper refuses a slot outside 0..8.
     */
    public void setHeldItemSlot(int slot) { this.heldItemSlot = slot; }
    /**
     * A copy here; Paper's stack mirrors the slot.
     */
    public ItemStack getItemInMainHand() { return orAir(heldItemSlot); }
    public ItemStack getItemInOffHand() { return orAir(OFF_HAND); }
    public ItemStack getHelmet() { return getItem(HELMET); }
    public ItemStack getChestplate() { return getItem(CHESTPLATE); }
    public ItemStack getLeggings() { return getItem(LEGGINGS); }
    public ItemStack getBoots() { return getItem(BOOTS); }

    private ItemStack orAir(int slot) { return getItem(slot) == null ? new ItemStack(Material.AIR) : getItem(slot).clone(); }
}
