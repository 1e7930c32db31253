/*
 * Turns a player's chat message into a block plan and has selected bots place it one block at a
 * time. request stores a per-player prompt, and onChat takes that player's next message and hands
 * it to createJob on the main thread. plan reads a shape keyword, a material and a size from the
 * text, then expands them into placements sorted from the bottom up. createJob deals the
 * placements round-robin into per-bot queues. tick, called with a running tick counter, walks each
 * bot within reach of its next block, faces it and places it once its speed delay has passed. The
 * queue, delay and speed maps are keyed by bot id, and finish and cancel clear all three together.
 */
package de.cytanix.botsystem.build;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.ai.BotMovementAI;
import de.cytanix.botsystem.bot.Bot;
import de.cytanix.botsystem.bot.BotState;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public final class BotBuildManager implements Listener {

    /**
     * Limit on distinct block positions in a plan, checked after duplicates collapse, so
     * overlapping parts of a shape count once. For example, the largest platform, 50x50, gives
     * 2500 blocks and passes.
     */
    private static final int MAX_BLOCKS = 5000;
    private final BotSystemPlugin plugin;
    /**
     * Pending prompts keyed by player id; each lives until that player's next chat message
     * consumes it, and a second request replaces the first. The maps are concurrent because
     * AsyncChatEvent can fire off the main thread.
     */
    private final Map<UUID, Prompt> prompts = new ConcurrentHashMap<>();
    /**
     * Remaining placements per bot, worked from the front. An entry, even an empty one, marks a
     * bot as having a job, which is how tick knows to call finish.
     */
    private final Map<UUID, Deque<Placement>> queues = new ConcurrentHashMap<>();
    /**
     * Tick before which the bot may not place again; a missing entry reads as 0, so a job's first
     * placement waits only for walking.
     */
    private final Map<UUID, Long> nextPlacementTick = new ConcurrentHashMap<>();
    /**
     * Speed of each bot's current job; tick falls back to NORMAL when no entry exists.
     */
    private final Map<UUID, BuildSpeed> botSpeeds = new ConcurrentHashMap<>();

    public BotBuildManager(BotSystemPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The worker list is copied and the player's location cloned, so later changes to either do
     * not move or alter the job; the stored yaw later sets the build direction.
     */
    public void request(Player player, List<Bot> workers, BuildSpeed speed) {
        if (workers.isEmpty()) {
            throw new IllegalArgumentException("Keine lebenden Bots ausgewählt.");
        }
        prompts.put(player.getUniqueId(), new Prompt(new ArrayList<>(workers), speed, player.getLocation().clone()));
        player.sendMessage(Component.text("Schreibe jetzt deinen Bauwunsch in den Chat, z. B.:", NamedTextColor.YELLOW));
        player.sendMessage(Component.text("Haus, Burg, Mauer, Plattform, Turm, Brücke, Pyramide, Treppe, Würfel/Quader, Kreis/Ring oder Dach – jeweils mit Material und Größe, z. B. 12x8x5", NamedTextColor.GRAY));
    }

    /**
     * The prompt is removed before anything else, so exactly one message is taken as the wish, and
     * the event is cancelled so the wish is not shown in chat. Job creation runs through runTask
     * because it reads and changes bots and world state, which the asynchronous event must not
     * touch directly.
     */
    @EventHandler
    public void onChat(AsyncChatEvent event) {
        Prompt prompt = prompts.remove(event.getPlayer().getUniqueId());
        if (prompt == null) {
            return;
        }
        event.setCancelled(true);
        String wish = PlainTextComponentSerializer.plainText().serialize(event.message());
        plugin.getServer().getScheduler().runTask(plugin, () -> createJob(event.getPlayer(), prompt, wish));
    }

    /**
     * Returns true while the bot has build work and false when it has none. A block that already
     * holds the target material is dropped at once with no delay. A bot out of reach walks first;
     * otherwise it stops, faces the block, waits out its delay and places. At NORMAL speed,
     * placing at tick 100 blocks the next placement until tick 108.
     */
    public boolean tick(Bot bot, long tick, BotMovementAI movement) {
        Deque<Placement> queue = queues.get(bot.id());
        if (queue == null || queue.isEmpty()) {
            if (queue != null) {
                finish(bot);
            }
            return false;
        }
        bot.setState(BotState.BUILDING);
        // A sleeping bot is stood up so it can visibly work.
        if (bot.entity().getPose() == Pose.SLEEPING) {
            bot.entity().setPose(Pose.STANDING, false);
        }
        Placement target = queue.peekFirst();
        Block block = target.location().getBlock();
        // Covers blocks that another worker or the world already filled; no cooldown is set, so
        // the next entry is handled on the next call.
        if (block.getType() == target.material()) {
            queue.removeFirst();
            return true;
        }

        Location standing = standingLocation(bot, block);
        double horizontal = Math.hypot(
                bot.entity().getX() - standing.getX(),
                bot.entity().getZ() - standing.getZ());
        // Only horizontal distance counts, so a height difference alone does not make the bot
        // walk; within 1.15 blocks it builds in place.
        if (horizontal > 1.15D) {
            movement.moveTo(bot, standing, tick, false);
            // A spot with no path to it, such as the top of a wall the bot has built, is given up:
            // the bot places from where it stands, as when no spot qualifies.
            if (!bot.path().isEmpty()) return true;
        }
        // Facing happens before the cooldown check, so the bot keeps looking at the block while it
        // waits; adding 0.5 on each axis aims at the block's centre.
        movement.stop(bot);
        movement.face(bot, block.getLocation().add(0.5D, 0.5D, 0.5D), 20D);
        long readyAt = nextPlacementTick.getOrDefault(bot.id(), 0L);
        if (tick < readyAt) {
            return true;
        }

        // The held item is replaced with a fresh stack of the planned material and synced to the
        // entity so the swing shows it; the block type comes from the plan, not from the bot's
        // stock.
        bot.inventory().setMainHand(new ItemStack(target.material()));
        bot.inventory().syncTo(bot.entity());
        bot.entity().swingMainHand();
        // The second argument asks the server to apply physics updates; the sound's pitch is
        // randomised between 0.9 and 1.1.
        block.setType(target.material(), true);
        block.getWorld().playSound(block.getLocation(), Sound.BLOCK_STONE_PLACE, 0.65F,
                0.9F + (float) Math.random() * 0.2F);
        queue.removeFirst();
        // At SLOW speed, for example, the bot places one block every 20 ticks.
        nextPlacementTick.put(bot.id(),
                tick + botSpeeds.getOrDefault(bot.id(), BuildSpeed.NORMAL).ticks());
        // Finishing right after the last placement returns the bot to its base state now rather
        // than on the next call.
        if (queue.isEmpty()) {
            finish(bot);
        }
        return true;
    }

    /**
     * Clears all job state for the bot and does nothing to the maps when it has none. Unlike
     * finish, it resets the state only when the bot is still BUILDING, so another state set
     * meanwhile is kept.
     */
    public void cancel(Bot bot) {
        queues.remove(bot.id());
        nextPlacementTick.remove(bot.id());
        botSpeeds.remove(bot.id());
        if (bot.state() == BotState.BUILDING) {
            bot.setState(bot.baseState());
        }
    }

    /**
     * Any planning or worker problem arrives as an IllegalArgumentException and is shown to the
     * player in red, so no queues are created on failure. Workers are filtered when the message
     * arrives, not at request time.
     */
    private void createJob(Player player, Prompt prompt, String wish) {
        try {
            List<Placement> plan = plan(prompt.origin(), wish);
            if (plan.isEmpty()) {
                throw new IllegalArgumentException("Der Bauplan enthält keine Blöcke.");
            }
            List<Bot> workers = prompt.workers().stream()
                    .filter(bot -> bot.entity() != null && bot.state() != BotState.DEAD)
                    .toList();
            if (workers.isEmpty()) {
                throw new IllegalArgumentException("Keiner der ausgewählten Bots lebt noch.");
            }
            // Each worker's previous job is cancelled before its fresh empty queue and speed are
            // set, and fight mode is turned off for the build.
            for (Bot bot : workers) {
                cancel(bot);
                queues.put(bot.id(), new ArrayDeque<>());
                botSpeeds.put(bot.id(), prompt.speed());
                bot.setFightMode(false);
            }
            // Placement i goes to worker i mod n. With 3 bots and 7 blocks, bot 0 gets 0, 3 and 6,
            // bot 1 gets 1 and 4, and bot 2 gets 2 and 5. Because the plan is sorted by height,
            // every queue is bottom-up as well.
            for (int index = 0; index < plan.size(); index++) {
                queues.get(workers.get(index % workers.size()).id()).addLast(plan.get(index));
            }
            player.sendMessage(Component.text(workers.size() + " Bot(s) bauen jetzt "
                    + plan.size() + " Blöcke mit Tempo " + prompt.speed().label() + ".", NamedTextColor.GREEN));
        } catch (IllegalArgumentException exception) {
            player.sendMessage(Component.text(exception.getMessage(), NamedTextColor.RED));
        }
    }

    /**
     * Shape keywords are tested in a fixed order and the first match wins, so "hausdach" builds a
     * roof because "dach" is tested before "haus". Text with no keyword becomes a flat platform.
     */
    private List<Placement> plan(Location origin, String wish) {
        String text = normalize(wish);
        int[] size = dimensions(text);
        Material material = material(text);
        Vector forward = cardinal(origin.getYaw());
        // Right is forward turned a quarter turn: forward (0,0,1) gives right (-1,0,0).
        Vector right = new Vector(-forward.getZ(), 0D, forward.getX());
        // The build is centred five blocks ahead of the player's block.
        Location center = origin.getBlock().getLocation().add(forward.clone().multiply(5));
        // Keyed by block coordinates, so a position added twice keeps one entry with the latest
        // material, and insertion order is kept until the sort.
        Map<String, Placement> blocks = new LinkedHashMap<>();

        if (text.contains("burg") || text.contains("schloss") || text.contains("castle")) {
            // Width and depth are clamped to 9..31; wall height defaults to 5 when no third number
            // is given, then is clamped to 3..12.
            castle(blocks, center, right, forward, material,
                    clamp(size[0], 9, 31), clamp(size[1], 9, 31),
                    clamp(size[2] > 0 ? size[2] : 5, 3, 12));
        } else if (text.contains("pyramid")) {
            int base = clamp(size[0], 5, 31);
            // Height is capped at (base+1)/2 so no layer comes out empty. For base 9 and a
            // requested height of 7, height is 5, and layer 4 spans x and z from 4 to 4, a single
            // top block.
            int height = Math.min(clamp(size[1], 2, 16), (base + 1) / 2);
            Location start = center.clone().subtract(right.clone().multiply(base / 2D));
            for (int y = 0; y < height; y++) {
                for (int x = y; x < base - y; x++) {
                    for (int z = y; z < base - y; z++) {
                        add(blocks, local(start, right, forward, x, y, z), material);
                    }
                }
            }
        } else if (text.contains("trepp") || text.contains("stairs")) {
            int length = clamp(size[0], 3, 32);
            int width = clamp(size[1], 1, 10);
            Location start = center.clone().subtract(right.clone().multiply(width / 2D));
            for (int step = 0; step < length; step++) {
                for (int x = 0; x < width; x++) {
                    // Each step is a solid column from the ground up to the step number, capped at
                    // 15, so steps past the sixteenth stay 16 high.
                    for (int y = 0; y <= Math.min(step, 15); y++) {
                        add(blocks, local(start, right, forward, x, y, step), material);
                    }
                }
            }
        } else if (text.contains("wurfel") || text.contains("cube") || text.contains("quader") || text.contains("cuboid")) {
            int width = clamp(size[0], 2, 25);
            int depth = clamp(size[1], 2, 25);
            // Height uses the third number, or the second one when none is given.
            int height = clamp(size[2] > 0 ? size[2] : size[1], 2, 20);
            Location start = center.clone().subtract(right.clone().multiply(width / 2D));
            boolean hollow = !(text.contains("massiv") || text.contains("solid"));
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < depth; z++) {
                    for (int y = 0; y < height; y++) {
                        boolean edge = x == 0 || x == width - 1 || z == 0 || z == depth - 1
                                || y == 0 || y == height - 1;
                        if (!hollow || edge) {
                            add(blocks, local(start, right, forward, x, y, z), material);
                        }
                    }
                }
            }
        } else if (text.contains("kreis") || text.contains("ring") || text.contains("circle")) {
            // Ring cells are those whose distance from the centre lies within 0.65 of the radius.
            // For diameter 5 the radius is 2: cell (0,2) at distance 2 is kept, (1,1) at 1.41 is
            // kept, and the corner (0,0) at 2.83 is dropped. Unlike the other shapes, start is
            // also shifted back along forward, so the ring is centred on center.
            int diameter = clamp(size[0], 5, 41);
            int height = clamp(size[1], 1, 16);
            double radius = (diameter - 1) / 2D;
            Location start = center.clone().subtract(right.clone().multiply(radius))
                    .subtract(forward.clone().multiply(radius));
            for (int x = 0; x < diameter; x++) {
                for (int z = 0; z < diameter; z++) {
                    double distance = Math.hypot(x - radius, z - radius);
                    if (Math.abs(distance - radius) <= 0.65D) {
                        for (int y = 0; y < height; y++) {
                            add(blocks, local(start, right, forward, x, y, z), material);
                        }
                    }
                }
            }
        } else if (text.contains("dach") || text.contains("roof")) {
            int width = clamp(size[0], 3, 31);
            int depth = clamp(size[1], 3, 31);
            Location start = center.clone().subtract(right.clone().multiply(width / 2D));
            double ridge = (width - 1) / 2D;
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < depth; z++) {
                    // A single block per column rises toward the ridge. For width 7 the ridge is
                    // 3, so x=0 gives y=0, x=3 gives y=3 and x=6 gives y=0. For width 6 the ridge
                    // is 2.5, so x=2 and x=3 both give y=2.
                    int y = Math.max(0, (int) Math.floor(ridge - Math.abs(x - ridge)));
                    add(blocks, local(start, right, forward, x, y, z), material);
                }
            }
        } else if (text.contains("haus") || text.contains("house")) {
            // Width and depth are clamped to 5..25; wall height defaults to 4, then is clamped to
            // 3..8.
            house(blocks, center, right, forward, material,
                    clamp(size[0], 5, 25), clamp(size[1], 5, 25),
                    clamp(size[2] > 0 ? size[2] : 4, 3, 8));
        } else if (text.contains("mauer") || text.contains("wall")) {
            int length = clamp(size[0], 2, 64);
            int height = clamp(size[1], 1, 16);
            // The wall is one block thick, in the row five blocks ahead, centred across the
            // player's view.
            Location start = center.clone().subtract(right.clone().multiply(length / 2D));
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < length; x++) {
                    add(blocks, local(start, right, forward, x, y, 0), material);
                }
            }
        } else if (text.contains("turm") || text.contains("tower")) {
            // A hollow square shaft with a solid floor at y=0 and a solid cap at y=height, so it
            // has height+1 layers; the default size 9x7 gives diameter 9 and height 7.
            int diameter = clamp(size[0], 5, 17);
            int height = clamp(size[1], 4, 32);
            Location start = center.clone().subtract(right.clone().multiply(diameter / 2D));
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < diameter; x++) {
                    for (int z = 0; z < diameter; z++) {
                        boolean edge = x == 0 || z == 0 || x == diameter - 1 || z == diameter - 1;
                        if (y == 0 || edge) {
                            add(blocks, local(start, right, forward, x, y, z), material);
                        }
                    }
                }
            }
            for (int x = 0; x < diameter; x++) {
                for (int z = 0; z < diameter; z++) {
                    add(blocks, local(start, right, forward, x, height, z), material);
                }
            }
        } else if (text.contains("bruck") || text.contains("bridge")) {
            // A flat deck running along forward, with no supports below it.
            int length = clamp(size[0], 3, 64);
            int width = clamp(size[1], 1, 9);
            Location start = center.clone().subtract(right.clone().multiply(width / 2D));
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    add(blocks, local(start, right, forward, x, 0, z), material);
                }
            }
        } else {
            // Fallback platform, also used for "plattform"; without a size it is 9x7.
            int width = clamp(size[0], 2, 50);
            int depth = clamp(size[1], 2, 50);
            Location start = center.clone().subtract(right.clone().multiply(width / 2D));
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < depth; z++) {
                    add(blocks, local(start, right, forward, x, 0, z), material);
                }
            }
        }

        if (blocks.size() > MAX_BLOCKS) {
            throw new IllegalArgumentException("Bauplan zu groß: maximal " + MAX_BLOCKS + " Blöcke.");
        }
        List<Placement> placements = new ArrayList<>(blocks.values());
        // Sorting by Y puts lower layers first, so upper blocks tend to have something beneath
        // them when placed. The sort is stable, so blocks at the same height keep their generation
        // order.
        placements.sort(Comparator.comparingDouble(placement -> placement.location().getY()));
        return placements;
    }

    /**
     * Floor at y=0, perimeter walls from 1 to height, and a solid roof at height+1. A doorway two
     * blocks high is left in the front wall at x=width/2; for width 7 that is x=3.
     */
    private void house(Map<String, Placement> blocks, Location center, Vector right, Vector forward,
                       Material material, int width, int depth, int height) {
        Location start = center.clone().subtract(right.clone().multiply(width / 2D));
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < depth; z++) {
                add(blocks, local(start, right, forward, x, 0, z), material);
            }
        }
        for (int y = 1; y <= height; y++) {
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < depth; z++) {
                    boolean wall = x == 0 || x == width - 1 || z == 0 || z == depth - 1;
                    boolean door = z == 0 && x == width / 2 && y <= 2;
                    if (wall && !door) {
                        add(blocks, local(start, right, forward, x, y, z), material);
                    }
                }
            }
        }
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < depth; z++) {
                add(blocks, local(start, right, forward, x, height + 1, z), material);
            }
        }
    }

    /**
     * Floor at y=0 and perimeter walls up to wallHeight, with a gate three wide and three high
     * centred on the front wall. For width 9 the gate covers x 3..5. Solid 3x3 corner towers fill
     * from y=1 and rise two layers above the walls.
     */
    private void castle(Map<String, Placement> blocks, Location center, Vector right, Vector forward,
                        Material material, int width, int depth, int wallHeight) {
        Location start = center.clone().subtract(right.clone().multiply(width / 2D));
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < depth; z++) {
                add(blocks, local(start, right, forward, x, 0, z), material);
            }
        }
        for (int y = 1; y <= wallHeight; y++) {
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < depth; z++) {
                    boolean wall = x == 0 || x == width - 1 || z == 0 || z == depth - 1;
                    boolean gate = z == 0 && Math.abs(x - width / 2) <= 1 && y <= 3;
                    boolean tower = (x < 3 || x >= width - 3) && (z < 3 || z >= depth - 3);
                    if ((wall && !gate) || tower) {
                        add(blocks, local(start, right, forward, x, y, z), material);
                    }
                }
            }
        }
        for (int y = wallHeight + 1; y <= wallHeight + 2; y++) {
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < depth; z++) {
                    if ((x < 3 || x >= width - 3) && (z < 3 || z >= depth - 3)) {
                        add(blocks, local(start, right, forward, x, y, z), material);
                    }
                }
            }
        }
    }

    /**
     * Unlike cancel, always returns the bot to its base state.
     */
    private void finish(Bot bot) {
        queues.remove(bot.id());
        nextPlacementTick.remove(bot.id());
        botSpeeds.remove(bot.id());
        bot.setState(bot.baseState());
    }

    /**
     * Candidates lie two blocks from the target in each of the four compass directions, on top of
     * the highest block there. The nearest qualifying one is chosen, and the bot's current
     * location is used when none qualifies.
     */
    private Location standingLocation(Bot bot, Block target) {
        Location current = bot.entity().getLocation();
        List<Location> options = new ArrayList<>();
        // The level the bot stands on, found below its feet, so a jump or a roof over it does not
        // count. A spot more than one block above it can't be stepped up to and is left out.
        int ground = current.getBlockY();
        while (ground > current.getWorld().getMinHeight() && current.getWorld().getBlockAt(current.getBlockX(), ground - 1, current.getBlockZ()).isPassable()) ground--;
        for (BlockFace face : List.of(BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST)) {
            int x = target.getX() + face.getModX() * 2;
            int z = target.getZ() + face.getModZ() * 2;
            // One above the highest block, so only open-sky spots are tried, never a space under
            // an overhang.
            int y = current.getWorld().getHighestBlockYAt(x, z) + 1;
            Block feet = current.getWorld().getBlockAt(x, y, z);
            if (y <= ground + 1 && feet.isPassable() && feet.getRelative(BlockFace.UP).isPassable()) {
                options.add(feet.getLocation().add(0.5D, 0D, 0.5D));
            }
        }
        // The spot the bot already walks to is kept while it still qualifies, so the bot does not
        // turn back and forth between two spots around a wall.
        Location goal = bot.movementGoal();
        // The goal counts as still valid when a candidate in the same world lies within 0.1 block
        // of it (squared distance 0.01).
        if (goal != null && options.stream().anyMatch(option -> option.getWorld().equals(goal.getWorld()) && option.distanceSquared(goal) < 0.01)) return goal;
        return options.stream()
                .min(Comparator.comparingDouble(location -> location.distanceSquared(current)))
                .orElse(current);
    }

    /**
     * Aliases are matched as substrings anywhere in the normalised text.
     */
    private Material material(String text) {
        Map<String, Material> aliases = Map.ofEntries(
                Map.entry("eichen", Material.OAK_PLANKS),
                Map.entry("holz", Material.OAK_PLANKS),
                Map.entry("stein", Material.STONE),
                Map.entry("bruchstein", Material.COBBLESTONE),
                Map.entry("glas", Material.GLASS),
                Map.entry("ziegel", Material.BRICKS),
                Map.entry("quarz", Material.QUARTZ_BLOCK),
                Map.entry("obsidian", Material.OBSIDIAN),
                Map.entry("erde", Material.DIRT),
                Map.entry("sand", Material.SAND),
                Map.entry("diamant", Material.DIAMOND_BLOCK),
                Map.entry("gold", Material.GOLD_BLOCK),
                Map.entry("eisen", Material.IRON_BLOCK),
                Map.entry("netherite", Material.NETHERITE_BLOCK));
        // Alias substrings are checked before any vanilla material name, so German words take
        // priority. Longer aliases go first, so "bruchstein" is not read as "stein". Unmatched
        // text falls back to oak planks.
        for (Map.Entry<String, Material> alias : aliases.entrySet().stream()
                .sorted(Comparator.comparingInt(entry -> -entry.getKey().length())).toList()) {
            if (text.contains(alias.getKey())) {
                return alias.getValue();
            }
        }
        // Fallback: the text is split into word-like tokens and each is looked up as a material
        // name, so "stone_bricks" gives STONE_BRICKS. Only materials that are both a block and an
        // item are accepted; size tokens such as "12x8x5" match nothing.
        for (String token : text.split("[^a-z0-9_]+")) {
            Material match = Material.matchMaterial(token.toUpperCase(Locale.ROOT));
            if (match != null && match.isBlock() && match.isItem()) {
                return match;
            }
        }
        return Material.OAK_PLANKS;
    }

    /**
     * Reads the first "AxB" or "AxBxC" group of one- or two-digit numbers, with spaces allowed
     * around the x; "haus 12 x 8x5" gives {12, 8, 5}. A missing third number becomes 0, which
     * callers treat as not given, and no match yields {9, 7, 0}.
     */
    private int[] dimensions(String text) {
        Matcher matcher = Pattern.compile("(\\d{1,2})\\s*x\\s*(\\d{1,2})(?:\\s*x\\s*(\\d{1,2}))?")
                .matcher(text);
        if (!matcher.find()) {
            return new int[] {9, 7, 0};
        }
        return new int[] {
            Integer.parseInt(matcher.group(1)),
            Integer.parseInt(matcher.group(2)),
            matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3))
        };
    }

    /**
     * Maps plan coordinates (x across, y up, z forward) to a world block. getBlock snaps
     * fractional starts, such as the 4.5 offset for width 9, onto whole block positions.
     */
    private Location local(Location start, Vector right, Vector forward, int x, int y, int z) {
        return start.clone()
                .add(right.clone().multiply(x))
                .add(0D, y, 0D)
                .add(forward.clone().multiply(z))
                .getBlock()
                .getLocation();
    }

    private void add(Map<String, Placement> blocks, Location location, Material material) {
        // The x:y:z key makes a later add at the same block overwrite the earlier one.
        blocks.put(location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ(),
                new Placement(location, material));
    }

    /**
     * Yaw is rounded to the nearest quarter turn, and floorMod folds negative or large values into
     * 0..3. For yaw -100, -1.11 rounds to -1 and floorMod gives 3, so the build faces +X.
     */
    private Vector cardinal(float yaw) {
        int quarter = Math.floorMod(Math.round(yaw / 90F), 4);
        return switch (quarter) {
            case 0 -> new Vector(0, 0, 1);
            case 1 -> new Vector(-1, 0, 0);
            case 2 -> new Vector(0, 0, -1);
            default -> new Vector(1, 0, 0);
        };
    }

    /**
     * Lowercases with a fixed locale and flattens umlauts and ß, so "Brücke" and "Würfel" match
     * the keywords "bruck" and "wurfel".
     */
    private String normalize(String text) {
        return text.toLowerCase(Locale.ROOT)
                .replace('ä', 'a').replace('ö', 'o').replace('ü', 'u').replace('ß', 's');
    }

    /**
     * Example: clamp(40, 5, 31) is 31, and a 0 from a missing dimension comes out as the minimum.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The ticks value is the delay between one bot's placements, and the label appears in the job
     * confirmation message.
     */
    public enum BuildSpeed {
        SLOW("langsam", 20),
        NORMAL("normal", 8),
        FAST("sehr schnell", 2);

        private final String label;
        private final int ticks;

        BuildSpeed(String label, int ticks) {
            this.label = label;
            this.ticks = ticks;
        }

        public String label() {
            return label;
        }

        public int ticks() {
            return ticks;
        }

        public static BuildSpeed parse(String raw) {
            // Underscores and hyphens are removed but spaces are not, so "sehr-schnell" and
            // "very_fast" give FAST, while "sehr schnell" throws.
            String normalized = raw.toLowerCase(Locale.ROOT)
                    .replace("_", "")
                    .replace("-", "");
            return switch (normalized) {
                case "langsam", "slow" -> SLOW;
                case "normal" -> NORMAL;
                case "schnell", "sehrschnell", "fast", "veryfast" -> FAST;
                default -> throw new IllegalArgumentException("Tempo: langsam, normal oder schnell.");
            };
        }
    }

    /**
     * Snapshot taken at request time: chosen bots, speed, and the player's position and yaw used
     * as the build origin.
     */
    private record Prompt(List<Bot> workers, BuildSpeed speed, Location origin) {
    }

    /**
     * The compact constructor stores its own clone of the location, so changes to the caller's
     * Location do not move the placement.
     */
    private record Placement(Location location, Material material) {
        public Placement {
            location = location.clone();
        }
    }
}
