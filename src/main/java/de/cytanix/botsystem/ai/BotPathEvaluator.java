/*
 * Judges block columns for bot movement: it finds a standable height near a given y, tests the
 * feet, head and ground blocks for danger, room and support, and prices single steps for the
 * pathfinder. Step cost combines distance, height change and water. When path diversity is on, it
 * also adds a fixed per-bot noise, scaled by the configured variation strength, so bots spread
 * over different routes.
 */
package de.cytanix.botsystem.ai;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.Bot;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Openable;

public final class BotPathEvaluator {
    private final double variation;
    private final boolean diverse;
    private static final Set<Material> DANGERS = Set.of(Material.LAVA, Material.FIRE, Material.SOUL_FIRE,
            Material.CAMPFIRE, Material.SOUL_CAMPFIRE, Material.CACTUS, Material.SWEET_BERRY_BUSH,
            Material.POWDER_SNOW, Material.MAGMA_BLOCK);

    public BotPathEvaluator(BotSystemPlugin plugin) {
        variation = plugin.getConfig().getDouble("pathfinding.variation-strength", 0.15);
        diverse = plugin.getConfig().getBoolean("pathfinding.path-diversity", true);
    }

    /**
     * Tries y offsets in the order 0, +1, -1, +2, -2, so the nearest height wins. Returns null if
     * the chunk at x>>4, z>>4 is not loaded or no offset is standable. Heights at or below the
     * world minimum, or with y+2 at or above the maximum, are skipped.
     */
    public Node findWalkable(World world, int x, int around, int z) {
        if (!world.isChunkLoaded(x >> 4, z >> 4)) {
            return null;
        }
        for (int dy : new int[] { 0, 1, -1, 2, -2 }) {
            int y = around + dy;
            if (y <= world.getMinHeight() || y + 2 >= world.getMaxHeight()) {
                continue;
            }
            if (isStandable(world, x, y, z)) {
                return new Node(x, y, z);
            }
        }
        return null;
    }

    public boolean isStandable(World world, int x, int y, int z) {
        Block feet = world.getBlockAt(x, y, z);
        Block head = world.getBlockAt(x, y + 1, z);
        Block ground = world.getBlockAt(x, y - 1, z);
        if (isDanger(feet.getType()) || isDanger(head.getType()) || isDanger(ground.getType())) {
            return false;
        }
        // Openable blocks such as doors count as open space even when closed, so routes may pass
        // through them.
        boolean space = passable(feet) && passable(head);
        // Water in the ground or feet block counts as support, so swimming positions are
        // standable.
        boolean support = ground.getType().isSolid() || ground.getType() == Material.WATER
                || feet.getType() == Material.WATER;
        return space && support;
    }

    public double stepCost(Bot bot, Node from, Node to, boolean diagonal) {
        // Diagonal steps cost about √2, each block of climb or drop adds 0.45, and water at the
        // target's feet adds 2.0.
        double base = diagonal ? 1.414 : 1.0;
        base += Math.abs(to.y() - from.y()) * 0.45;
        Material feet = bot.entity().getWorld().getBlockAt(to.x(), to.y(), to.z()).getType();
        if (feet == Material.WATER) {
            base += 2.0;
        }
        if (diverse) {
            // Deterministic per-bot noise so different bots prefer slightly different routes.
            long hash = (31L * to.x() + 17L * to.z() + bot.id().getLeastSignificantBits());
            // Folds the high half of the hash into the low half, keeps 10 bits (0 to 1023) and
            // maps them to about -0.5 to 0.5. For example, a masked value of 1023 gives 0.5, which
            // with variation 0.15 raises the cost by 7.5% before the path bias term.
            double random = ((hash ^ (hash >>> 32)) & 1023) / 1023.0 - 0.5;
            base *= 1.0 + random * variation + bot.profile().skill().pathBias() * variation * 0.12;
        }
        // The 0.25 floor keeps every step cost positive, however far the noise factor drops.
        return Math.max(0.25, base);
    }

    public boolean isDoor(Block block) {
        return block.getBlockData() instanceof Openable;
    }

    public boolean isDanger(Material type) {
        return DANGERS.contains(type);
    }

    private boolean passable(Block block) {
        return block.isPassable() || block.getBlockData() instanceof Openable;
    }

    public record Node(int x, int y, int z) {
        public Location center(World world) {
            return new Location(world, x + 0.5, y, z + 0.5);
        }
    }
}
