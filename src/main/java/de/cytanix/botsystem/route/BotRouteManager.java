/*
 * Keeps bot routes in routes.yml and runs per-player edit sessions: begin copies a bot's route
 * into mutable lists, the route tool listener edits them, finish writes them back into the route
 * and saves, and cancel drops them. On disk a bot has its points under routes.<name>.points and
 * its non-move actions under routes.<name>.actions.<index>, and show draws a route as particles
 * for one player.
 */
package de.cytanix.botsystem.route;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.Bot;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public final class BotRouteManager {
    /**
     * The clicked block, its neighbour on the clicked face where a place action puts its block,
     * and the index of the waypoint that click added; both locations are cloned when the record is
     * built.
     */
    public record PendingSelection(Location selectedBlock, Location placeBlock, int index) {
        public PendingSelection {
            selectedBlock = selectedBlock.clone();
            placeBlock = placeBlock.clone();
        }
    }

    /**
     * Working copy of a route being edited; the lists are held by reference and changed in place,
     * and pending is the waypoint still waiting for a chat instruction, or null.
     */
    public static final class EditSession {
        private final Bot bot;
        private final List<Location> points;
        private final List<RouteAction> actions;
        private PendingSelection pending;

        public EditSession(Bot bot, List<Location> points, List<RouteAction> actions) {
            this.bot = bot;
            this.points = points;
            this.actions = actions;
        }

        public Bot bot() {
            return bot;
        }

        public List<Location> points() {
            return points;
        }

        public List<RouteAction> actions() {
            return actions;
        }

        public PendingSelection pending() {
            return pending;
        }

        public void setPending(PendingSelection pending) {
            this.pending = pending;
        }
    }

    private final BotSystemPlugin plugin;
    private final File file;
    private final YamlConfiguration data;
    // Read from the async chat thread too, so the map is a concurrent one.
    private final Map<UUID, EditSession> sessions = new ConcurrentHashMap<>();

    public BotRouteManager(BotSystemPlugin plugin) {
        this.plugin = plugin;
        file = new File(plugin.getDataFolder(), "routes.yml");
        data = YamlConfiguration.loadConfiguration(file);
    }

    public void load(Bot bot) {
        // Points under routes.<name>.points come first, with a point list stored directly under
        // routes.<name> as fallback; with neither, the bot's route is left as it was.
        List<?> raw = data.getList("routes." + bot.name() + ".points");
        if (raw == null) {
            raw = data.getList("routes." + bot.name());
        }
        if (raw == null) {
            return;
        }

        List<Location> loadedPoints = new ArrayList<>();
        // Entries that are not Locations are skipped, so the action indexes below count only the
        // kept points.
        for (Object entry : raw) {
            if (entry instanceof Location location) {
                loadedPoints.add(location);
            }
        }

        List<RouteAction> loadedActions = new ArrayList<>();
        for (int i = 0; i < loadedPoints.size(); i++) {
            String path = "routes." + bot.name() + ".actions." + i;
            RouteAction.Type type;
            try {
                // A missing type reads as MOVE, and an unknown name is caught and becomes MOVE
                // too.
                type = RouteAction.Type.valueOf(data.getString(path + ".type", "MOVE"));
            } catch (IllegalArgumentException ignored) {
                type = RouteAction.Type.MOVE;
            }
            // matchMaterial gives null for a missing or unknown name, so unset material and tool
            // stay null.
            Material material = Material.matchMaterial(data.getString(path + ".material", ""));
            Material tool = Material.matchMaterial(data.getString(path + ".tool", ""));
            // Amount defaults to 64, and the RouteAction constructor raises anything below 1 to 1.
            loadedActions.add(new RouteAction(
                    type,
                    data.getLocation(path + ".target"),
                    material,
                    tool,
                    data.getInt(path + ".amount", 64)
            ));
        }
        bot.route().replace(loadedPoints, loadedActions);
    }

    public void save(Bot bot) {
        String path = "routes." + bot.name();
        // The whole section is removed first so no keys from an earlier, longer route survive;
        // move actions are then not written, and load rebuilds them from the MOVE default.
        data.set(path, null);
        data.set(path + ".points", new ArrayList<>(bot.route().points()));
        for (int i = 0; i < bot.route().size(); i++) {
            RouteAction action = bot.route().action(i);
            if (action.type() == RouteAction.Type.MOVE) {
                continue;
            }
            String actionPath = path + ".actions." + i;
            data.set(actionPath + ".type", action.type().name());
            data.set(actionPath + ".target", action.target());
            // Setting null removes the key, which loads back as a null material or tool.
            data.set(actionPath + ".material", action.material() == null ? null : action.material().name());
            data.set(actionPath + ".tool", action.tool() == null ? null : action.tool().name());
            data.set(actionPath + ".amount", action.amount());
        }
        saveAll();
    }

    public void clear(Bot bot) {
        bot.route().clear();
        data.set("routes." + bot.name(), null);
        saveAll();
    }

    /**
     * Replaces any session the player already had; the copies let cancel drop edits without
     * touching the live route.
     */
    public void begin(Player player, Bot bot) {
        sessions.put(
                player.getUniqueId(),
                new EditSession(bot, new ArrayList<>(bot.route().points()), new ArrayList<>(bot.route().actions()))
        );
    }

    public EditSession session(Player player) {
        return sessions.get(player.getUniqueId());
    }

    public void finish(Player player) {
        // Removing first means a repeated call finds nothing and does nothing.
        EditSession session = sessions.remove(player.getUniqueId());
        if (session == null) {
            return;
        }
        // replace clones the points and pads or trims the actions to match before the route is
        // saved.
        session.bot().route().replace(session.points(), session.actions());
        save(session.bot());
    }

    public void cancel(Player player) {
        sessions.remove(player.getUniqueId());
    }

    /**
     * Redraws the live route for this player every 10 ticks starting now; runs lets 10 draws
     * happen and the 11th run cancels, as does the player going offline.
     */
    public void show(Player player, Bot bot) {
        if (bot.route().isEmpty()) {
            return;
        }
        new BukkitRunnable() {
            private int runs;

            @Override
            public void run() {
                if (!player.isOnline() || runs++ >= 10) {
                    cancel();
                    return;
                }
                List<Location> points = bot.route().points();
                for (int i = 0; i < points.size(); i++) {
                    Location point = points.get(i);
                    if (!point.getWorld().equals(player.getWorld())) {
                        continue;
                    }
                    player.spawnParticle(Particle.END_ROD, point.clone().add(0, 0.25, 0), 4, 0.12, 0.12, 0.12, 0.0);
                    // drawLine itself skips pairs in different worlds, such as a previous point
                    // skipped above.
                    if (i > 0) {
                        drawLine(player, points.get(i - 1), point);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 10L);
    }

    /**
     * One particle every 0.5 blocks from from toward to, stopping before to: a 2-block segment
     * gets particles at 0, 0.5, 1 and 1.5 blocks. Segments over 64 blocks or across worlds are not
     * drawn.
     */
    private void drawLine(Player player, Location from, Location to) {
        if (!from.getWorld().equals(to.getWorld())) {
            return;
        }
        double distance = from.distance(to);
        if (distance > 64.0) {
            return;
        }
        // A zero distance skips the loop, so the zero vector is never normalized.
        for (double d = 0.0; d < distance; d += 0.5) {
            Location at = from.clone().add(to.toVector().subtract(from.toVector()).normalize().multiply(d));
            player.spawnParticle(Particle.WAX_ON, at, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Failing to create the folder only warns and the save is still tried; an IOException is
     * logged rather than thrown, so callers go on with the in-memory data.
     */
    public void saveAll() {
        try {
            if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
                plugin.getLogger().warning("Plugin-Ordner konnte nicht erstellt werden.");
            }
            data.save(file);
        } catch (IOException exception) {
            plugin.getLogger().severe("routes.yml konnte nicht gespeichert werden: " + exception.getMessage());
        }
    }
}
