// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

/**
 * Numbered slots. getItem hands out the stored stack itself, so changing its amount changes the
 * inventory; an empty slot reads as null.
 */
public class Inventory {
    private final ItemStack[] slots;
    private final InventoryHolder holder;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.slots = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    public int getSize() { return slots.length; }
    public InventoryHolder getHolder() { return holder; }
    public Component title() { return title; }
    public ItemStack getItem(int slot) { return slots[slot] == null || slots[slot].getType().isAir() ? null : slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item == null || item.getType().isAir() ? null : item.clone(); }

    /** Fills similar stacks, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack rest = items[index].clone();
            for (int pass = 0; pass < 2 && rest.getAmount() > 0; pass++) {
                for (int slot = 0; slot < storageSize() && rest.getAmount() > 0; slot++) {
                    ItemStack present = getItem(slot);
                    if (pass == 0 ? present == null || !present.isSimilar(rest) : present != null) continue;
                    int room = rest.getMaxStackSize() - (present == null ? 0 : present.getAmount());
                    int moved = Math.min(room, rest.getAmount());
                    ItemStack placed = rest.clone();
                    placed.setAmount((present == null ? 0 : present.getAmount()) + moved);
                    setItem(slot, placed);
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            if (rest.getAmount() > 0) left.put(index, rest);
        }
        return left;
    }

    /** Takes the given amounts of similar stacks out; returns what was not found, by argument index. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            int wanted = items[index].getAmount();
            for (int slot = 0; slot < getSize() && wanted > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present == null || !present.isSimilar(items[index])) continue;
                int taken = Math.min(wanted, present.getAmount());
                present.setAmount(present.getAmount() - taken);
                if (present.getAmount() <= 0) setItem(slot, null);
                wanted -= taken;
            }
            if (wanted > 0) { ItemStack rest = items[index].clone(); rest.setAmount(wanted); left.put(index, rest); }
        }
        return left;
    }

    /** Slots that addItem may fill; a player's armour and off hand are not among them. */
    protected int storageSize() { return getSize(); }
}
