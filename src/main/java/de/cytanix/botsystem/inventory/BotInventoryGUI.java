/*
 * Shows a bot's inventory as a 54-slot chest view and writes edits back. open tags the view with a
 * BotHolder and calls fill, which puts equipment in slots 0-5, storage slot i at GUI slot 9 + i,
 * and glass filler in 6-8 and 45-53. save reads those same slots back into the bot's BotInventory
 * and syncs its mannequin. isEditableSlot accepts exactly the slots that save reads.
 */
package de.cytanix.botsystem.inventory;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.Bot;
import de.cytanix.botsystem.bot.BotManager;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class BotInventoryGUI {

    public static final int HELMET = 0;
    public static final int CHEST = 1;
    public static final int LEGS = 2;
    public static final int BOOTS = 3;
    public static final int OFFHAND = 4;
    public static final int MAINHAND = 5;
    private static final Map<Integer, String> EQUIPMENT_LABELS = Map.of(
            HELMET, "Helmet", CHEST, "Chestplate", LEGS, "Leggings",
            BOOTS, "Boots", OFFHAND, "Offhand", MAINHAND, "Mainhand");

    private final BotSystemPlugin plugin;
    private final BotManager bots;

    public BotInventoryGUI(BotSystemPlugin plugin, BotManager bots) {
        this.plugin = plugin;
        this.bots = bots;
    }

    public void open(Player player, Bot bot) {

        BotHolder holder = new BotHolder(bot);
        Inventory inventory = Bukkit.createInventory(holder, 54,
                Component.text("Bot-Inventar: " + bot.name(), NamedTextColor.DARK_GRAY));
        // The holder must exist before the inventory, so the link is set afterwards; until then
        // getInventory returns null.
        holder.inventory = inventory;
        fill(inventory, bot.inventory());
        player.openInventory(inventory);
    }

    private void fill(Inventory gui, BotInventory inventory) {
        gui.setItem(HELMET, inventory.helmet());
        gui.setItem(CHEST, inventory.chestplate());
        gui.setItem(LEGS, inventory.leggings());
        gui.setItem(BOOTS, inventory.boots());
        gui.setItem(OFFHAND, inventory.offHand());
        gui.setItem(MAINHAND, inventory.mainHand());

        ItemStack[] storage = inventory.storage();
        // Hotbar slots 0-8 land on GUI slots 9-17, and main inventory slots 9-35 land on 18-44.
        for (int i = 0; i < 36; i++) gui.setItem(9 + i, storage[i]);
        for (int i : new int[]{6, 7, 8, 45, 46, 47, 48, 49, 50, 51, 52, 53}) gui.setItem(i, filler());
    }

    /** Reads the GUI into the bot and mirrors changed equipment onto the visible mannequin. */
    public void save(Inventory gui, Bot bot) {
        // Empty GUI slots give null, which the setters store as air; other stacks are cloned, so
        // none stays shared with the view.
        BotInventory inventory = bot.inventory();
        inventory.setHelmet(gui.getItem(HELMET));
        inventory.setChestplate(gui.getItem(CHEST));
        inventory.setLeggings(gui.getItem(LEGS));
        inventory.setBoots(gui.getItem(BOOTS));
        inventory.setOffHand(gui.getItem(OFFHAND));
        inventory.setMainHand(gui.getItem(MAINHAND));

        ItemStack[] storage = new ItemStack[36];
        for (int i = 0; i < 36; i++) storage[i] = gui.getItem(9 + i);
        inventory.setStorage(storage);
        // The mannequin is updated only when the bot has an entity.
        if (bot.entity() != null) inventory.syncTo(bot.entity());
    }

    public boolean isEditableSlot(int slot) {
        // Equipment 0-5 and storage 9-44 are editable; filler slots are not.
        return (slot >= 0 && slot <= 5) || (slot >= 9 && slot <= 44);

    }

    private ItemStack filler() {
        ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        // A single-space name so the filler shows no visible label.
        meta.displayName(Component.text(" "));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Tags a chest view with its bot, which bot() returns to any code that finds this holder on an
     * inventory.
     */
    public static final class BotHolder implements InventoryHolder {
        private final Bot bot;
        private Inventory inventory;

        private BotHolder(Bot bot) { this.bot = bot; }
        public Bot bot() { return this.bot; }
        @Override public Inventory getInventory() { return this.inventory; }
    }
}
