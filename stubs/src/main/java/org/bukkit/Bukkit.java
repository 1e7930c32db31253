// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the running server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() { }

    public static Server getServer() { return server; }
    /**
     * Replaces any server already set, with no check; the real Bukkit.setServer throws when a
     * server has already been set.
     */
    static void setServer(Server running) { server = running; }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static World getWorld(String name) { return server == null ? null : server.getWorld(name); }
    public static int getCurrentTick() { return server.getCurrentTick(); }
    public static PlayerProfile createProfile(String name) { return new PlayerProfile(null, name); }
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) { return new Inventory(holder, size, title); }
}
