/*
 * Drives route editing in game through a tagged stick and chat, acting only while the player has
 * an edit session. Left-clicking a block adds a waypoint beside it with a move action and marks it
 * pending; the next chat message is taken off the async chat thread, handed to the main thread and
 * parsed into an action for that waypoint. Dropping the tool removes the last waypoint, and
 * right-clicking finishes the session, saves it and takes the tool away.
 */
package de.cytanix.botsystem.route;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.BotManager;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class RouteToolListener implements Listener {
    /**
     * Substring aliases are checked before Material names, but not inside a word that is a
     * Material name itself. Map.ofEntries has no fixed iteration order, so text containing two
     * aliases may match either one.
     */
    private static final Map<String, Material> MATERIAL_ALIASES = Map.ofEntries(
            Map.entry("dias", Material.DIAMOND),
            Map.entry("diamanten", Material.DIAMOND),
            Map.entry("eisen", Material.IRON_INGOT),
            Map.entry("gold", Material.GOLD_INGOT),
            Map.entry("kohle", Material.COAL),
            Map.entry("redstone", Material.REDSTONE),
            Map.entry("lapis", Material.LAPIS_LAZULI),
            Map.entry("smaragde", Material.EMERALD),
            Map.entry("stein", Material.STONE),
            Map.entry("erde", Material.DIRT),
            Map.entry("holz", Material.OAK_PLANKS),
            Map.entry("glas", Material.GLASS)
    );

    private final BotSystemPlugin plugin;
    private final BotRouteManager routes;
    /**
     * Marker in the item's persistent data; isTool requires it besides the stick type, so a plain
     * stick is ignored, and only the key's presence with the BYTE type counts, not its value.
     */
    private final NamespacedKey toolKey;

    public RouteToolListener(BotSystemPlugin plugin, BotManager ignored, BotRouteManager routes) {
        this.plugin = plugin;
        this.routes = routes;
        toolKey = new NamespacedKey(plugin, "route_tool");
    }

    public ItemStack createTool() {
        ItemStack item = new ItemStack(Material.STICK);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Bot Route Tool", NamedTextColor.YELLOW, TextDecoration.BOLD));
        meta.lore(List.of(
                Component.text("Linksklick: Wegpunkt setzen", NamedTextColor.GRAY),
                Component.text("Q: letzten Wegpunkt entfernen", NamedTextColor.GRAY),
                Component.text("Rechtsklick: speichern", NamedTextColor.GRAY)
        ));
        meta.getPersistentDataContainer().set(toolKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    private boolean isTool(ItemStack item) {
        return item != null
                && item.getType() == Material.STICK
                && item.getItemMeta().getPersistentDataContainer().has(toolKey, PersistentDataType.BYTE);
    }

    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        if (!isTool(event.getItem())) {
            return;
        }
        BotRouteManager.EditSession session = routes.session(event.getPlayer());
        if (session == null) {
            return;
        }
        // Cancelling keeps the click from hitting or using the block while the tool edits.
        event.setCancelled(true);
        Action action = event.getAction();
        if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
            routes.finish(event.getPlayer());
            // The count is read after finish, from the session lists that were just saved.
            event.getPlayer().sendMessage(Component.text("Route mit " + session.points().size() + " Wegpunkten gespeichert.", NamedTextColor.GREEN));
            // removeItem takes items matching the held tool stack out of the inventory, so the
            // tool is gone once the route is saved.
            event.getPlayer().getInventory().removeItem(event.getItem());
            return;
        }
        // Left-clicking air and physical actions are cancelled above but add nothing.
        if (action == Action.LEFT_CLICK_BLOCK) {
            Block clicked = event.getClickedBlock();
            if (clicked == null) {
                return;
            }
            // The waypoint is a standing spot beside the block, facing where the player looks;
            // setDirection changes the location and returns it.
            Location point = interactionPoint(clicked, event.getPlayer().getLocation());
            session.points().add(point.setDirection(event.getPlayer().getLocation().getDirection()));
            // A move placeholder keeps actions as long as points, so pending.index addresses this
            // entry until a chat instruction replaces it.
            session.actions().add(RouteAction.move());
            int index = session.points().size() - 1;
            BlockFace face = event.getBlockFace();
            // A new click replaces any unanswered pending selection, leaving that earlier waypoint
            // as move.
            session.setPending(new BotRouteManager.PendingSelection(
                    clicked.getLocation(),
                    clicked.getRelative(face).getLocation(),
                    index
            ));
            event.getPlayer().sendMessage(Component.text(
                    "Wegpunkt " + (index + 1) + " gewählt. Schreibe in den Chat: "
                            + "gehen | abbauen mit diamond_pickaxe | öffnen | dias rausnehmen | platzieren stone",
                    NamedTextColor.YELLOW
            ));
        }
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        if (!isTool(event.getItemDrop().getItemStack())) {
            return;
        }
        BotRouteManager.EditSession session = routes.session(event.getPlayer());
        if (session == null) {
            return;
        }
        event.setCancelled(true);
        // Pending is cleared with the last point, since it may refer to the removed index; the
        // message is sent even when nothing was removed.
        if (!session.points().isEmpty()) {
            session.points().removeLast();
            if (!session.actions().isEmpty()) {
                session.actions().removeLast();
            }
            session.setPending(null);
        }
        event.getPlayer().sendActionBar(Component.text(
                "Letzten Wegpunkt entfernt (" + session.points().size() + ")",
                NamedTextColor.RED
        ));
    }

    /**
     * Runs off the main thread: it only reads the session, cancels the message so it isn't
     * broadcast, and queues parsing on the main thread with the session captured now. Chat without
     * a pending waypoint passes through as usual.
     */
    @EventHandler
    public void onChat(AsyncChatEvent event) {
        BotRouteManager.EditSession session = routes.session(event.getPlayer());
        if (session == null || session.pending() == null) {
            return;
        }
        event.setCancelled(true);
        String message = PlainTextComponentSerializer.plainText().serialize(event.message());
        plugin.getServer().getScheduler().runTask(plugin, () -> applyInstruction(event.getPlayer(), session, message));
    }

    private void applyInstruction(Player player, BotRouteManager.EditSession session, String raw) {
        BotRouteManager.PendingSelection pending = session.pending();
        // A drop or another click may change the session before this task runs; a cleared pending
        // or an index past the action list is ignored.
        if (pending == null || pending.index() >= session.actions().size()) {
            return;
        }
        // Lower-cases and folds umlauts so 'öffnen' matches 'offn' and 'zerstören' matches
        // 'zerstor'.
        String text = raw.toLowerCase(Locale.ROOT).replace('ä', 'a').replace('ö', 'o').replace('ü', 'u');
        RouteAction action;
        // Move words must be whole words and are checked first; the rest are substrings tried in
        // this order, so 'abbauen und rausnehmen' becomes BREAK. Example: 'dias rausnehmen'
        // contains 'raus', giving TAKE of DIAMOND with amount 64.
        if (text.matches(".*\\b(gehen|weiter|move|laufen)\\b.*")) {
            action = RouteAction.move();
        } else if (text.contains("abbau") || text.contains("zerstor") || text.contains("break")) {
            action = new RouteAction(RouteAction.Type.BREAK, pending.selectedBlock(), null, findTool(text), 1);
        } else if (text.contains("raus") || text.contains("nimm") || text.contains("nehm") || text.contains("take")) {
            action = new RouteAction(RouteAction.Type.TAKE, pending.selectedBlock(), findMaterial(text), null, findAmount(text));
        } else if (text.contains("offn") || text.contains("open")) {
            action = new RouteAction(RouteAction.Type.OPEN, pending.selectedBlock(), null, null, 1);
        } else if (text.contains("platz") || text.contains("setz") || text.contains("place")) {
            Material material = findMaterial(text);
            // An unknown or non-block material returns before pending is cleared, so the player
            // can just write again; unrecognized text below does the same.
            if (material == null || !material.isBlock()) {
                player.sendMessage(Component.text("Block nicht erkannt. Beispiel: platzieren stone", NamedTextColor.RED));
                return;
            }
            // Place targets the neighbour on the clicked face, not the clicked block.
            action = new RouteAction(RouteAction.Type.PLACE, pending.placeBlock(), material, null, 1);
        } else {
            player.sendMessage(Component.text(
                    "Nicht erkannt. Nutze: gehen, abbauen mit diamond_pickaxe, öffnen, dias rausnehmen oder platzieren stone",
                    NamedTextColor.RED
            ));
            return;
        }
        // Replaces the move placeholder that the click added.
        session.actions().set(pending.index(), action);
        session.setPending(null);
        player.sendMessage(Component.text(
                "Aktion für Wegpunkt " + (pending.index() + 1) + ": " + action.type(),
                NamedTextColor.GREEN
        ));
    }

    /**
     * Tests run in a fixed order and fall back to a diamond pickaxe. Example: 'abbauen mit axt'
     * passes none of the first three tests and gives DIAMOND_AXE, while 'abbauen mit
     * diamond_pickaxe' stops at the second.
     */
    private Material findTool(String text) {
        if (text.contains("netherite") && text.contains("pick")) {
            return Material.NETHERITE_PICKAXE;
        }
        if ((text.contains("diamond") || text.contains("diamant")) && (text.contains("pick") || text.contains("spitz"))) {
            return Material.DIAMOND_PICKAXE;
        }
        if (text.contains("iron") || text.contains("eisen")) {
            return Material.IRON_PICKAXE;
        }
        // 'pickaxe' contains 'axe', hence the exclusion.
        if ((text.contains("axe") && !text.contains("pickaxe")) || text.contains("axt")) {
            return Material.DIAMOND_AXE;
        }
        if (text.contains("shovel") || text.contains("schaufel")) {
            return Material.DIAMOND_SHOVEL;
        }
        return Material.DIAMOND_PICKAXE;
    }

    /**
     * Words are runs of lowercase letters, digits and underscores. Example: 'platzieren stone' has
     * no alias in either word, and 'stone' is a material name anyway, so the second loop returns
     * STONE; 'dias rausnehmen' returns DIAMOND from the alias loop.
     */
    private Material findMaterial(String text) {
        String[] words = text.split("[^a-z0-9_]+");
        // A word that is itself a material name, such as "gold_block", is not read as the alias
        // inside it.
        List<String> aliasWords = Arrays.stream(words)
                .filter(word -> Material.matchMaterial(word.toUpperCase(Locale.ROOT)) == null).toList();
        for (Map.Entry<String, Material> entry : MATERIAL_ALIASES.entrySet()) {
            if (aliasWords.stream().anyMatch(word -> word.contains(entry.getKey()))) {
                return entry.getValue();
            }
        }
        for (String word : words) {
            Material material = Material.matchMaterial(word.toUpperCase(Locale.ROOT));
            if (material != null) {
                return material;
            }
        }
        return null;
    }

    /**
     * Takes the first standalone number of one to three digits, capped at 64, else 64: '32 dias'
     * gives 32, '200 dias' gives 64, '1000' matches nothing and gives 64, and '0' gives 0, which
     * RouteAction raises to 1.
     */
    private int findAmount(String text) {
        Matcher matcher = Pattern.compile("\\b(\\d{1,3})\\b").matcher(text);
        if (matcher.find()) {
            return Math.min(64, Integer.parseInt(matcher.group(1)));
        }
        return 64;
    }

    /**
     * Checks the four horizontal sides of the target, at its level and one block up, for a spot
     * with two passable blocks and a solid floor, and returns the centre of the one nearest the
     * player; with none, it returns the centre on top of the target.
     */
    private Location interactionPoint(Block target, Location player) {
        List<Location> candidates = new ArrayList<>();
        for (BlockFace face : List.of(BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST)) {
            Block side = target.getRelative(face);
            for (Block feet : List.of(side, side.getRelative(BlockFace.UP))) {
                if (feet.isPassable()
                        && feet.getRelative(BlockFace.UP).isPassable()
                        && feet.getRelative(BlockFace.DOWN).getType().isSolid()) {
                    candidates.add(feet.getLocation().add(0.5, 0.0, 0.5));
                }
            }
        }
        return candidates.stream()
                .min(Comparator.comparingDouble(location -> location.distanceSquared(player)))
                .orElse(target.getLocation().add(0.5, 1.0, 0.5));
    }
}
