/*
 * Stores a bot's 36 storage slots and six equipment slots as never-null ItemStacks, with empty
 * slots held as air. Setters pass input through cloneOrAir and getters return clones, so callers
 * only touch copies. getRaw instead returns the live stack, addressed by storage index or by the
 * negative hand codes that find returns. add, selectBestWeapon and damageOffHand change stacks in
 * place, and syncTo pushes the equipment onto a mannequin.
 */
package de.cytanix.botsystem.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Mannequin;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

/**
 * Persistent bot inventory and equipment model.
 *
 * <p>Slots 0..35 use Minecraft's normal player storage layout:
 * 0..8 are the hotbar and 9..35 are the main inventory. Equipment is kept in
 * separate fields and mirrored onto the mannequin by {@link #syncTo(Mannequin)}.</p>
 */
public final class BotInventory {

    /**
     * Index i is player storage slot i, and each entry is non-null once the constructor has run.
     */
    private final ItemStack[] storage = new ItemStack[36];
    private ItemStack mainHand;
    private ItemStack offHand;
    private ItemStack helmet;
    private ItemStack chestplate;
    private ItemStack leggings;
    private ItemStack boots;

    public BotInventory() {
        // One shared air stack fills every slot. add never modifies an air slot in place; it
        // replaces it with a new stack.
        Arrays.fill(this.storage, new ItemStack(Material.AIR));
        this.mainHand = new ItemStack(Material.AIR);
        this.offHand = new ItemStack(Material.AIR);
        this.helmet = new ItemStack(Material.AIR);
        this.chestplate = new ItemStack(Material.AIR);
        this.leggings = new ItemStack(Material.AIR);
        this.boots = new ItemStack(Material.AIR);
    }

    public ItemStack[] storage() { return cloneArray(this.storage); }
    public void setStorage(ItemStack[] contents) {
        // Shorter input is padded with air, entries past 36 are ignored and null entries become
        // air. Each stack is cloned, so the caller's array stays independent.
        for (int i = 0; i < this.storage.length; i++) this.storage[i] = cloneOrAir(i < contents.length ? contents[i] : null);
    }

    public ItemStack mainHand() { return this.mainHand.clone(); }
    public void setMainHand(ItemStack item) { this.mainHand = cloneOrAir(item); }

    public ItemStack offHand() { return this.offHand.clone(); }
    public void setOffHand(ItemStack item) { this.offHand = cloneOrAir(item); }

    /**
     * Applies durability damage to the off-hand item.
     *
     * @return true if the item broke and the off-hand was cleared
     */
    public boolean damageOffHand(int amount) {
        // Non-positive amounts and an empty hand do nothing and report no break.
        if (amount <= 0 || this.offHand.getType().isAir()) return false;
        // Only items whose meta tracks durability can take damage. getItemMeta returns a copy,
        // which is why setItemMeta follows.
        if (!(this.offHand.getItemMeta() instanceof Damageable damageable)) return false;

        int nextDamage = damageable.getDamage() + amount;
        int maximum = this.offHand.getType().getMaxDurability();
        // With maximum 100, current damage 95 and amount 5, nextDamage is 100, so the hand becomes
        // air and true is returned. A maximum of 0 never breaks and just stores the damage.
        if (maximum > 0 && nextDamage >= maximum) {
            this.offHand = new ItemStack(Material.AIR);
            return true;
        }

        damageable.setDamage(nextDamage);
        this.offHand.setItemMeta(damageable);
        return false;
    }

    public ItemStack helmet() { return this.helmet.clone(); }
    public void setHelmet(ItemStack item) { this.helmet = cloneOrAir(item); }

    public ItemStack chestplate() { return this.chestplate.clone(); }
    public void setChestplate(ItemStack item) { this.chestplate = cloneOrAir(item); }

    public ItemStack leggings() { return this.leggings.clone(); }
    public void setLeggings(ItemStack item) { this.leggings = cloneOrAir(item); }

    public ItemStack boots() { return this.boots.clone(); }
    public void setBoots(ItemStack item) { this.boots = cloneOrAir(item); }

    public void clear() {
        Arrays.fill(this.storage, new ItemStack(Material.AIR));
        setMainHand(null); setOffHand(null); setHelmet(null);
        setChestplate(null); setLeggings(null); setBoots(null);
    }

    /**
     * Checks the main hand, then the off hand, then storage from slot 0 upward, and returns the
     * first match. Since empty slots hold air, searching for AIR finds an empty hand or the first
     * empty slot.
     */
    public int find(Material material) {
        // -2 is the main hand, -3 the off hand, -1 means not found.
        if (this.mainHand.getType() == material) return -2;
        if (this.offHand.getType() == material) return -3;
        for (int i = 0; i < this.storage.length; i++) if (this.storage[i].getType() == material) return i;
        return -1;
    }
    /**
     * Returns the live stack, so changes to it alter this inventory. -1 and any other out-of-range
     * slot give a fresh air stack.
     */
    public ItemStack getRaw(int slot) {
        if (slot == -2) return this.mainHand;
        if (slot == -3) return this.offHand;
        return slot >= 0 && slot < this.storage.length ? this.storage[slot] : new ItemStack(Material.AIR);
    }

    public void setRaw(int slot, ItemStack item) {
        // Uses the same slot codes as find, and silently ignores out-of-range slots, including -1.
        if (slot == -2) this.mainHand = cloneOrAir(item);
        else if (slot == -3) this.offHand = cloneOrAir(item);
        else if (slot >= 0 && slot < this.storage.length) this.storage[slot] = cloneOrAir(item);
    }

    /** Mirrors the saved equipment onto the bot's visible mannequin. */
    public void syncTo(Mannequin mannequin) {
        EntityEquipment equipment = mannequin.getEquipment();
        equipment.setItemInMainHand(this.mainHand);
        equipment.setItemInOffHand(this.offHand);
        equipment.setHelmet(this.helmet);
        equipment.setChestplate(this.chestplate);
        equipment.setLeggings(this.leggings);
        equipment.setBoots(this.boots);
    }

    /**
     * Swaps the best-scoring weapon from storage into the main hand if it beats the current one.
     *
     * @return true if a swap happened
     */
    public boolean selectBestWeapon() {
        // Starting from the main hand's score means a swap needs a strictly higher score, and ties
        // keep the earlier slot. Example: an iron sword in hand scores 60 and a diamond axe in
        // slot 5 scores 66, so they trade places by reference.
        double bestScore = weaponScore(this.mainHand);
        int bestSlot = -1;
        for (int i = 0; i < this.storage.length; i++) {
            double score = weaponScore(this.storage[i]);
            if (score > bestScore) { bestScore = score; bestSlot = i; }
        }
        if (bestSlot < 0 || bestScore <= 0.0) return false;
        ItemStack previous = this.mainHand;
        this.mainHand = this.storage[bestSlot];
        this.storage[bestSlot] = previous;
        return true;
    }

    /**
     * Adds as much as possible and returns the leftover amount. Existing compatible stacks
     * are filled first, then empty slots are used in hotbar-to-inventory order.
     */
    public int add(ItemStack input) {

        if (input == null || input.getType().isAir()) return 0;
        // Works on a clone so the caller's stack is not reduced.
        ItemStack remaining = input.clone();
        // Top up compatible stacks.
        for (int i = 0; i < this.storage.length && remaining.getAmount() > 0; i++) {
            ItemStack existing = this.storage[i];
            // isSimilar ignores amount. Example: adding 70 to a slot of 60 with max 64 moves 4 and
            // leaves 66.
            if (!existing.getType().isAir() && existing.isSimilar(remaining)) {
                int moved = Math.min(existing.getMaxStackSize() - existing.getAmount(), remaining.getAmount());
                if (moved > 0) {
                    existing.setAmount(existing.getAmount() + moved);
                    remaining.setAmount(remaining.getAmount() - moved);
                }
            }
        }
        // Runs only after every partial stack is topped up, and each empty slot takes at most one
        // full stack. Continuing the example, 64 go into the first empty slot and 2 into the next.
        for (int i = 0; i < this.storage.length && remaining.getAmount() > 0; i++) {
            if (!this.storage[i].getType().isAir()) continue;
            int moved = Math.min(remaining.getMaxStackSize(), remaining.getAmount());
            ItemStack placed = remaining.clone();
            placed.setAmount(moved);
            this.storage[i] = placed;
            remaining.setAmount(remaining.getAmount() - moved);
        }
        return remaining.getAmount();
    }

    /**
     * Material tier plus weapon type, with a small bonus per enchantment level.
     * Returns 0 for anything that is not a sword or axe.
     */
    private double weaponScore(ItemStack item) {
        // Score is material tier plus weapon type plus half the summed enchantment levels; only
        // names ending in _SWORD or _AXE score above zero.
        if (item == null || item.getType().isAir()) return 0.0;
        String name = item.getType().name();
        // A sword or axe with none of these prefixes still gets its type points, with 0 for
        // material.
        double material = name.startsWith("NETHERITE_") ? 60
                : name.startsWith("DIAMOND_") ? 50
                : name.startsWith("IRON_") ? 40
                : name.startsWith("STONE_") ? 30
                : name.startsWith("GOLDEN_") ? 25
                : name.startsWith("WOODEN_") ? 20 : 0;
        double type = name.endsWith("_SWORD") ? 20
                : name.endsWith("_AXE") ? 16 : 0;
        if (type == 0.0) return 0.0;
        // Example: a netherite sword with levels 5, 3, 1, 3 and 2 scores 60 + 20 + 14 × 0.5 = 87.
        return material + type + item.getEnchantments().values().stream().mapToInt(Integer::intValue).sum() * 0.5;
    }

    public BotInventory copy() {
        // The setters clone every stack, so the copy shares no ItemStack with this inventory.
        BotInventory copy = new BotInventory();
        copy.setStorage(this.storage); copy.setMainHand(this.mainHand); copy.setOffHand(this.offHand);
        copy.setHelmet(this.helmet); copy.setChestplate(this.chestplate);
        copy.setLeggings(this.leggings); copy.setBoots(this.boots);
        return copy;
    }

    private static ItemStack cloneOrAir(ItemStack item) {
        // Turns null and any air type into a fresh AIR stack, which keeps every field non-null.
        return item == null || item.getType().isAir() ? new ItemStack(Material.AIR) : item.clone();
    }
    private static ItemStack[] cloneArray(ItemStack[] source) {
        ItemStack[] result = new ItemStack[source.length];
        for (int i = 0; i < source.length; i++) result[i] = cloneOrAir(source[i]);
        return result;
    }
}
