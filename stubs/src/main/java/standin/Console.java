// Stand-in Paper server (stubs/): the console of the plain replacement server, not the real Paper.
package standin;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.data.Openable;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * The lines a person types to act as the console and as players; see the README for the verbs.
 * A line that is no verb runs as a console command. A bad line prints a one-line hint.
 */
public class Console {
    private static final Pattern SAID = Pattern.compile("^(\\w+): (.*)$");
    private static final Map<String, String> USAGE = Map.ofEntries(
            Map.entry("join", "join <player> [op]"), Map.entry("quit", "quit <player>"),
            Map.entry("tab", "tab <player|console> <partial command line>"), Map.entry("tick", "tick [n]"),
            Map.entry("tp", "tp <player> <x> <y> <z> [yaw]"), Map.entry("time", "time <ticks>"),
            Map.entry("give", "give <player> <material> [amount] [slot 0-35|helmet|chestplate|leggings|boots|offhand]"),
            Map.entry("hold", "hold <player> <0-8>"), Map.entry("leftclick", "leftclick <player> <x> <y> <z> [face]"),
            Map.entry("rightclick", "rightclick <player> [<x> <y> <z>]"), Map.entry("drop", "drop <player>"),
            Map.entry("hit", "hit <player> <entity>"), Map.entry("use", "use <player> <entity>"), Map.entry("view", "view <player>"),
            Map.entry("click", "click <player> <slot> [material [amount]]"), Map.entry("close", "close <player>"),
            Map.entry("setblock", "setblock <x> <y> <z> <material>"), Map.entry("block", "block <x> <y> <z>"),
            Map.entry("put", "put <x> <y> <z> <material> <amount>"), Map.entry("changed", "changed"),
            Map.entry("status", "status <name>"), Map.entry("entities", "entities"), Map.entry("tablist", "tablist <player>"));
    private static final List<String> TIERS = List.of("WOODEN", "GOLDEN", "STONE", "IRON", "DIAMOND", "NETHERITE");
    private final Server server;
    private final World world;

    public Console(Server server) {
        this.server = server;
        this.world = server.getWorlds().getFirst();
    }

    /** Runs one line; false once the line is stop. */
    public boolean execute(String line) {
        String text = line.stripLeading();
        if (text.isBlank() || text.startsWith("#")) return true;
        String[] words = text.trim().split(" +");
        try {
            return run(text, words);
        } catch (IllegalArgumentException | IndexOutOfBoundsException | InterruptedException error) {
            String usage = USAGE.get(words[0]);
            server.print("? " + (error.getMessage() != null && error.getMessage().startsWith("no ") ? error.getMessage() : "usage: " + (usage == null ? error : usage)));
            return true;
        }
    }

    private boolean run(String text, String[] words) throws InterruptedException {
        Matcher said = SAID.matcher(text.trim());
        if (said.matches()) {
            Player player = player(said.group(1));
            if (said.group(2).startsWith("/")) server.dispatchCommand(player, said.group(2)); else server.chat(player, said.group(2));
            return true;
        }
        switch (words[0]) {
            // Stop is taken here and never goes through dispatchCommand, so no command event or
            // command handler sees it, unlike Paper, where a typed stop runs as a console command.
            case "stop" -> { return false; }
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> server.quit(player(words[1]));
            case "tab" -> {
                CommandSender sender = words[1].equals("console") ? server.getConsoleSender() : player(words[1]);
                String partial = text.substring(text.indexOf(words[1]) + words[1].length() + 1);
                server.print("tab: " + String.join(", ", server.tabComplete(sender, partial)));
            }
            // Ticks run back to back with no pause between them, while Paper spaces its ticks
            // about 50 ms apart; a count of zero or less runs none.
            case "tick" -> { for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) server.tick(); }
            case "tp" -> player(words[1]).teleport(new Location(world, number(words[2]), number(words[3]), number(words[4]),
                    words.length > 5 ? (float) number(words[5]) : 0, 0));
            case "time" -> world.setTime(Long.parseLong(words[1]));
            case "give" -> give(player(words[1]), words);
            case "hold" -> player(words[1]).getInventory().setHeldItemSlot(slot(words[2], 8));
            case "leftclick" -> interact(player(words[1]), Action.LEFT_CLICK_BLOCK, block(words, 2),
                    words.length > 5 ? BlockFace.valueOf(words[5].toUpperCase(Locale.ROOT)) : BlockFace.UP);
            case "rightclick" -> interact(player(words[1]), words.length > 2 ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR,
                    words.length > 2 ? block(words, 2) : null, BlockFace.UP);
            case "drop" -> drop(player(words[1]));
            case "hit" -> hit(player(words[1]), entity(words[2]));
            case "use" -> result(server.getPluginManager().callEvent(new PlayerInteractEntityEvent(player(words[1]), entity(words[2]))).isCancelled());
            case "view" -> view(player(words[1]));
            case "click" -> click(player(words[1]), words);
            case "close" -> player(words[1]).closeInventory();
            case "setblock" -> block(words, 1).setType(material(words[4]));
            case "block" -> server.print(describe(block(words, 1)));
            case "put" -> {
                if (!(block(words, 1).getState() instanceof Container container)) throw new IllegalArgumentException("no container there");
                container.getInventory().addItem(new ItemStack(material(words[4]), Integer.parseInt(words[5])));
                server.print(describe(block(words, 1)));
            }
            case "changed" -> changed();
            case "status" -> status(entity(words[1]));
            case "entities" -> world.getEntities().forEach(entity -> server.print("entity " + line(entity)));
            case "tablist" -> server.print("tablist " + words[1] + ": " + String.join(", ", player(words[1]).getHandle().connection.tabList()));
            default -> server.dispatchCommand(server.getConsoleSender(), text);
        }
        return true;
    }

    private void give(Player player, String[] words) {
        ItemStack item = new ItemStack(material(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
        PlayerInventory inventory = player.getInventory();
        if (words.length <= 4) inventory.addItem(item);
        else inventory.setItem(switch (words[4]) {
            case "helmet" -> PlayerInventory.HELMET;
            case "chestplate" -> PlayerInventory.CHESTPLATE;
            case "leggings" -> PlayerInventory.LEGGINGS;
            case "boots" -> PlayerInventory.BOOTS;
            case "offhand" -> PlayerInventory.OFF_HAND;
            default -> slot(words[4], 35);
        }, item);
    }

    private void interact(Player player, Action action, Block block, BlockFace face) {
        ItemStack held = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
        result(server.getPluginManager().callEvent(new PlayerInteractEvent(player, action, held, block, face)).isCancelled());
    }

    /** The Q key: one of the held items leaves the inventory, unless a listener cancels it. */
    private void drop(Player player) {
        ItemStack held = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
        if (held == null) throw new IllegalArgumentException("no item in " + player.getName() + "'s hand");
        ItemStack one = held.clone();
        one.setAmount(1);
        Item item = new Item(server, player.getEyeLocation(), one);
        if (result(server.getPluginManager().callEvent(new PlayerDropItemEvent(player, item)).isCancelled())) return;
        held.setAmount(held.getAmount() - 1);
        if (held.getAmount() <= 0) player.getInventory().setItem(player.getInventory().getHeldItemSlot(), null);
        world.addEntity(item);
    }

    /** A player's melee hit: a sword deals 4 to 8 by its tier, anything else 1, and knocks the target back. */
    private void hit(Player player, Entity target) {
        if (!(target instanceof LivingEntity living)) throw new IllegalArgumentException("no living entity " + target.getName());
        Material held = player.getInventory().getItemInMainHand().getType();
        String name = held.name();
        // Sword damage matches Minecraft's values: WOODEN at index 0 and GOLDEN at index 1 both
        // give 4, and NETHERITE at index 5 gives 4 + 4 = 8. Every other item gives 1, axes
        // included, although Minecraft gives axes more. This sum also adds nothing for
        // enchantments, critical hits or the attack cooldown, which Minecraft adds to a melee hit.
        double damage = name.endsWith("_SWORD") ? 4 + Math.max(0, TIERS.indexOf(name.substring(0, name.indexOf('_'))) - 1) : 1;
        double before = living.getHealth();
        living.damage(damage, player);
        if (living.isValid() && living.getHealth() < before) living.knockback(0.4, player.getX() - living.getX(), player.getZ() - living.getZ());
        server.print("hit " + living.getName() + ": health " + format(living.getHealth()) + (living.isValid() ? "" : " (dead)"));
    }

    private void view(Player player) {
        InventoryView view = openView(player);
        Inventory top = view.getTopInventory();
        server.print("view " + player.getName() + ": " + net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText().serialize(top.title()));
        for (int slot = 0; slot < top.getSize(); slot++) if (top.getItem(slot) != null) server.print("  " + slot + ": " + top.getItem(slot));
    }

    /** Unless a listener cancels the click, the clicked slot gets the given item or is emptied. */
    private void click(Player player, String[] words) {
        InventoryView view = openView(player);
        int raw = slot(words[2], view.getTopInventory().getSize() + 35);
        if (result(server.getPluginManager().callEvent(new InventoryClickEvent(view, raw)).isCancelled())) return;
        ItemStack item = words.length > 3 ? new ItemStack(material(words[3]), words.length > 4 ? Integer.parseInt(words[4]) : 1) : null;
        int top = view.getTopInventory().getSize();
        // A real click picks up, places or swaps items through the cursor; this one just
        // overwrites the slot with the named item, or empties it when no item is named. Raw slots
        // past the top inventory map the way Bukkit maps them: with a 27-slot chest, raw 30 is
        // player slot 12 and raw 56 is hotbar slot 2.
        if (raw < top) view.getTopInventory().setItem(raw, item);
        else view.getBottomInventory().setItem(raw - top < 27 ? raw - top + 9 : raw - top - 27, item);
        server.print("slot " + raw + ": " + (item == null ? "empty" : item));
    }

    private void changed() {
        Map<Material, List<String>> byMaterial = new TreeMap<>();
        world.changedBlocks().forEach((position, type) -> byMaterial.computeIfAbsent(type, key -> new java.util.ArrayList<>())
                .add(position.stream().map(String::valueOf).collect(Collectors.joining(" "))));
        if (byMaterial.isEmpty()) server.print("changed: nothing");
        byMaterial.forEach((type, positions) -> server.print("changed " + type + " x" + positions.size() + ": "
                + String.join("; ", positions.subList(0, Math.min(8, positions.size()))) + (positions.size() > 8 ? "; ..." : "")));
    }

    private void status(Entity entity) {
        server.print("status " + line(entity));
        if (!(entity instanceof LivingEntity living)) return;
        server.print("  equipment:" + living.describeEquipment());
        server.print("  effects: " + living.getActivePotionEffects() + ", swings " + living.swings() + (living.hasActiveItem() ? ", using " + living.getActiveItemHand() : ""));
        if (entity instanceof Mannequin mannequin) server.print("  skin: " + mannequin.getProfile().name() + " parts " + mannequin.getSkinParts().getRaw());
        if (entity instanceof Player player) {
            StringBuilder items = new StringBuilder();
            for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
                if (player.getInventory().getItem(slot) != null) items.append(' ').append(slot).append('=').append(player.getInventory().getItem(slot));
            }
            server.print("  inventory (held " + player.getInventory().getHeldItemSlot() + "):" + items);
            server.print("  received " + player.received().size() + " messages, " + player.counts());
        }
    }

    private String line(Entity entity) {
        String text = entity.getClass().getSimpleName() + " " + entity.getName() + " at " + entity.getLocation();
        if (entity instanceof LivingEntity living) text += " health " + format(living.getHealth()) + " pose " + living.getPose() + (living.isOnGround() ? " on ground" : "");
        return text;
    }

    private String describe(Block block) {
        String text = "block " + block;
        if (block.getBlockData() instanceof Openable door) text += door.isOpen() ? " open" : " closed";
        if (block.getState() instanceof Container container) {
            text += " lid " + (world.isOpen(block.getX(), block.getY(), block.getZ()) ? "open" : "closed") + ", holds";
            for (int slot = 0; slot < container.getInventory().getSize(); slot++) {
                if (container.getInventory().getItem(slot) != null) text += " " + container.getInventory().getItem(slot);
            }
        }
        return text;
    }

    private boolean result(boolean cancelled) {
        if (cancelled) server.print("(cancelled)");
        return cancelled;
    }
    private InventoryView openView(Player player) {
        if (player.getOpenInventory() == null) throw new IllegalArgumentException("no open inventory for " + player.getName());
        return player.getOpenInventory();
    }
    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " online");
        return player;
    }
    private Entity entity(String name) {
        return world.getEntities().stream().filter(entity -> entity.getName().equalsIgnoreCase(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entity " + name));
    }
    private Block block(String[] words, int from) {
        return world.getBlockAt(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }
    private Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("no material " + name);
        return material;
    }
    private int slot(String value, int maximum) {
        int slot = Integer.parseInt(value);
        if (slot < 0 || slot > maximum) throw new IllegalArgumentException("no slot " + value);
        return slot;
    }
    private double number(String value) { return Double.parseDouble(value); }
    private String format(double value) { return String.format(Locale.ROOT, "%.1f", value); }
}
