// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.kyori.adventure.text.Component;
import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * An online player driven from the console. Ops have every permission, others none. Messages are
 * printed with the player's name; sounds and particles that reach the player are counted.
 */
public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final ServerPlayer handle = new ServerPlayer();
    private final List<String> received = new ArrayList<>();
    private final Map<String, Integer> counts = new TreeMap<>();
    private InventoryView openView;

    public Player(Server server, Location location, String name, boolean op) {
        super(server, location);
        this.name = name;
        this.op = op;
    }

    @Override public String getName() { return name; }
    @Override public boolean hasPermission(String permission) { return op; }
    @Override public void sendMessage(Component message) { received.add(server.deliver(name, message)); }
    public void sendActionBar(Component message) { received.add(server.deliver(name + " (action bar)", message)); }
    public boolean isOnline() { return server.getPlayerExact(name) == this; }
    public PlayerInventory getInventory() { return inventory; }
    /** The server-side player that the tab list's packets go through. */
    public ServerPlayer getHandle() { return handle; }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        count("particle " + particle);
    }
    public void count(String what) { counts.merge(what, 1, Integer::sum); }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(top, inventory, this);
        return openView;
    }
    public InventoryView getOpenInventory() { return openView; }
    public void closeInventory() {
        if (openView == null) return;
        InventoryView closing = openView;
        openView = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
    }

    /** A player who dies is put back at spawn with full health and keeps the inventory. */
    @Override protected void die() {
        server.broadcast(Component.text(name + " died"));
        setHealth(getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH).getValue());
        teleport(getWorld().getSpawnLocation());
    }

    /** Stand-in: the messages this player received, as printed. */
    public List<String> received() { return received; }
    /** Stand-in: how many sounds and particles of each kind reached this player. */
    public Map<String, Integer> counts() { return counts; }
}
