/*
 * Keeps kits in an insertion-ordered map keyed by lower-cased name, while each kit keeps its own
 * spelling for display and saving. reload rebuilds the map from four built-ins, lets the kits file
 * replace them or add more, then rewrites the file. Because of that, a deleted built-in reappears
 * after the next reload. create, delete and save change or persist the map, and apply copies a kit
 * into a bot before syncing its mannequin.
 */
package de.cytanix.botsystem.kit;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.Bot;
import de.cytanix.botsystem.inventory.BotInventory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class BotKitManager {

    private final BotSystemPlugin plugin;
    private final File file;
    private final Map<String, BotKit> kits = new LinkedHashMap<>();

    public BotKitManager(BotSystemPlugin plugin) {
        this.plugin = plugin;
        // The file name comes from config key kits.file, defaulting to kits.yml, inside the plugin
        // data folder.
        this.file = new File(plugin.getDataFolder(), plugin.getConfig().getString("kits.file", "kits.yml"));
        reload();
    }

    public void reload() {
        this.kits.clear();
        // Built-ins go in first, so a file kit with the same name in any case replaces one but
        // keeps its place in the order.
        loadBuiltIns();
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(this.file);
        ConfigurationSection root = yaml.getConfigurationSection("kits");
        // Only direct children of kits are read, and entries that are not sections are skipped;
        // with no kits section only the built-ins remain.
        if (root != null) for (String name : root.getKeys(false)) {
            ConfigurationSection section = root.getConfigurationSection(name);
            if (section != null) this.kits.put(name.toLowerCase(Locale.ROOT), new BotKit(name, readInventory(section)));
        }
        // Rewriting right away stores the built-ins and every loaded kit in the layout that
        // writeInventory produces.
        save();
    }

    public BotKit create(String name, Player player) {
        // An invalid name throws IllegalArgumentException before anything is stored.
        validateName(name);
        BotInventory inventory = new BotInventory();
        ItemStack[] contents = player.getInventory().getStorageContents();
        // The held slot is a hotbar index 0-8, equal to that item's storage index.
        int held = player.getInventory().getHeldItemSlot();
        inventory.setStorage(contents);
        inventory.setMainHand(player.getInventory().getItemInMainHand());
        // Keep the held item only in the main hand, not also in its hotbar slot.
        ItemStack[] adjusted = inventory.storage();
        // Example: while holding slot 2, storage[2] becomes air and the item exists only as the
        // main hand.
        adjusted[held] = new ItemStack(Material.AIR);
        inventory.setStorage(adjusted);
        inventory.setOffHand(player.getInventory().getItemInOffHand());
        inventory.setHelmet(player.getInventory().getHelmet());
        inventory.setChestplate(player.getInventory().getChestplate());
        inventory.setLeggings(player.getInventory().getLeggings());
        inventory.setBoots(player.getInventory().getBoots());
        BotKit kit = new BotKit(name, inventory);
        // A kit with the same name in any case is overwritten.
        this.kits.put(name.toLowerCase(Locale.ROOT), kit);
        save();
        return kit;
    }

    public boolean delete(String name) {
        // Matching ignores case, and the file is written only when something was removed.
        boolean removed = this.kits.remove(name.toLowerCase(Locale.ROOT)) != null;
        if (removed) save();
        return removed;
    }

    public Optional<BotKit> find(String name) {
        return Optional.ofNullable(this.kits.get(name.toLowerCase(Locale.ROOT)));
    }

    /**
     * After reload, built-ins come first, then new file kits, then kits created later.
     */
    public List<String> names() { return this.kits.values().stream().map(BotKit::name).toList(); }

    public void apply(Bot bot, BotKit kit) {
        kit.apply(bot.inventory());
        // BotKit.apply clears and refills the inventory; the mannequin is synced only when the
        // entity exists.
        if (bot.entity() != null) bot.inventory().syncTo(bot.entity());
    }

    public void save() {
        YamlConfiguration yaml = new YamlConfiguration();
        for (BotKit kit : this.kits.values()) writeInventory(yaml.createSection("kits." + kit.name()), kit.inventory());

        try {
            // A failed mkdirs only logs a warning and the save is still attempted; an IOException
            // is logged rather than thrown.
            if (!this.plugin.getDataFolder().exists() && !this.plugin.getDataFolder().mkdirs()) {
                this.plugin.getLogger().warning("Plugin-Ordner konnte nicht erstellt werden.");
            }
            yaml.save(this.file);
        }
        catch (IOException exception) {
            this.plugin.getLogger().severe("kits.yml konnte nicht gespeichert werden: " + exception.getMessage());
        }
    }

    private void loadBuiltIns() {
        putBuiltIn("Diamond", Material.DIAMOND_SWORD, Material.DIAMOND_HELMET, Material.DIAMOND_CHESTPLATE, Material.DIAMOND_LEGGINGS, Material.DIAMOND_BOOTS, false);
        putBuiltIn("DiamondEnchanted", Material.DIAMOND_SWORD, Material.DIAMOND_HELMET, Material.DIAMOND_CHESTPLATE, Material.DIAMOND_LEGGINGS, Material.DIAMOND_BOOTS, true);
        putBuiltIn("Netherite", Material.NETHERITE_SWORD, Material.NETHERITE_HELMET, Material.NETHERITE_CHESTPLATE, Material.NETHERITE_LEGGINGS, Material.NETHERITE_BOOTS, false);
        putBuiltIn("NetheriteEnchanted", Material.NETHERITE_SWORD, Material.NETHERITE_HELMET, Material.NETHERITE_CHESTPLATE, Material.NETHERITE_LEGGINGS, Material.NETHERITE_BOOTS, true);
    }

    /**
     * Every built-in holds a sword in the main hand, four armor pieces, 32 cooked beef in slot 0,
     * and golden apples in slot 1: 4 when enchanted, otherwise 2.
     */
    private void putBuiltIn(String name, Material sword, Material helmet, Material chest, Material legs, Material boots, boolean enchanted) {
        BotInventory inventory = new BotInventory();
        ItemStack swordItem = new ItemStack(sword);
        ItemStack helmetItem = new ItemStack(helmet), chestItem = new ItemStack(chest), legsItem = new ItemStack(legs), bootsItem = new ItemStack(boots);
        if (enchanted) {
            // The enchanted sword's levels sum to 14, worth 7 extra points in BotInventory's
            // weapon score.
            enchant(swordItem, Enchantment.SHARPNESS, 5);
            enchant(swordItem, Enchantment.UNBREAKING, 3);
            enchant(swordItem, Enchantment.MENDING, 1);
            enchant(swordItem, Enchantment.SWEEPING_EDGE, 3);
            enchant(swordItem, Enchantment.FIRE_ASPECT, 2);
            for (ItemStack armor : List.of(helmetItem, chestItem, legsItem, bootsItem)) {
                enchant(armor, Enchantment.PROTECTION, 4);
                enchant(armor, Enchantment.UNBREAKING, 3);
                enchant(armor, Enchantment.MENDING, 1);
            }
            enchant(bootsItem, Enchantment.FEATHER_FALLING, 4);
        }
        inventory.setMainHand(swordItem); inventory.setHelmet(helmetItem); inventory.setChestplate(chestItem);
        inventory.setLeggings(legsItem); inventory.setBoots(bootsItem);
        ItemStack[] storage = new ItemStack[36]; Arrays.fill(storage, new ItemStack(Material.AIR));
        storage[0] = new ItemStack(Material.COOKED_BEEF, 32);
        storage[1] = new ItemStack(Material.GOLDEN_APPLE, enchanted ? 4 : 2);
        inventory.setStorage(storage);
        this.kits.put(name.toLowerCase(Locale.ROOT), new BotKit(name, inventory));
    }

    private void enchant(ItemStack item, Enchantment enchantment, int level) {

        ItemMeta meta = item.getItemMeta();
        // getItemMeta returns a copy, so the meta is set back; false keeps each enchantment's
        // normal level limit.
        meta.addEnchant(enchantment, level, false);
        item.setItemMeta(meta);
    }

    private void writeInventory(ConfigurationSection section, BotInventory inventory) {
        // All 36 slots are written, air included, so readInventory restores positions by index.
        section.set("storage", Arrays.asList(inventory.storage()));
        section.set("main-hand", inventory.mainHand()); section.set("off-hand", inventory.offHand());
        section.set("helmet", inventory.helmet()); section.set("chestplate", inventory.chestplate());
        section.set("leggings", inventory.leggings()); section.set("boots", inventory.boots());
    }

    private BotInventory readInventory(ConfigurationSection section) {
        BotInventory inventory = new BotInventory();
        // A missing list reads as empty, and slots past its end or holding non-ItemStack entries
        // become air.
        List<?> raw = section.getList("storage", List.of());
        ItemStack[] storage = new ItemStack[36];
        for (int i = 0; i < storage.length; i++) storage[i] = i < raw.size() && raw.get(i) instanceof ItemStack item ? item : new ItemStack(Material.AIR);
        inventory.setStorage(storage);
        // Missing keys give null, which the setters store as air.
        inventory.setMainHand(section.getItemStack("main-hand")); inventory.setOffHand(section.getItemStack("off-hand"));
        inventory.setHelmet(section.getItemStack("helmet")); inventory.setChestplate(section.getItemStack("chestplate"));
        inventory.setLeggings(section.getItemStack("leggings")); inventory.setBoots(section.getItemStack("boots"));
        return inventory;
    }

    private void validateName(String name) {
        // The whole name must be 2 to 32 letters, digits, underscores or hyphens; a-b passes,
        // while x throws.
        if (!name.matches("[A-Za-z0-9_-]{2,32}")) throw new IllegalArgumentException("Kit-Namen: 2-32 Zeichen (A-Z, 0-9, _, -).");
    }
}
