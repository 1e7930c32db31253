// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.Inventory;

/**
 * One flat world: grass at y = 64 over stone, air above, build height -64..319, chunks always
 * loaded. Only blocks that differ from that ground are stored.
 */
public class World {
    public static final int GROUND = 64;
    private final Server server;
    private final String name;
    private final Map<List<Integer>, Material> changed = new LinkedHashMap<>();
    private final Map<List<Integer>, Boolean> open = new HashMap<>();
    private final Map<List<Integer>, Inventory> containers = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private long time;

    public World(Server server, String name) { this.server = server; this.name = name; }

    public String getName() { return name; }
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public boolean isChunkLoaded(int chunkX, int chunkZ) { return true; }
    public Location getSpawnLocation() { return new Location(this, 0.5, GROUND + 1, 0.5); }
    public long getTime() { return time % 24000; }
    public void setTime(long time) { this.time = Math.floorMod(time, 24000L); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) if (!typeAt(x, y, z).isAir()) return y;
        return getMinHeight();
    }
    public Material generated(int y) {
        return y < getMinHeight() || y > GROUND ? Material.AIR : y == GROUND ? Material.GRASS_BLOCK : Material.STONE;
    }
    public Material typeAt(int x, int y, int z) { return changed.getOrDefault(List.of(x, y, z), generated(y)); }
    public void setType(int x, int y, int z, Material type) {
        List<Integer> key = List.of(x, y, z);
        if (type == generated(y)) changed.remove(key); else changed.put(key, type);
        open.remove(key);
        containers.remove(key);
    }
    /** Blocks that differ from the generated ground, in the order they were first changed. */
    public Map<List<Integer>, Material> changedBlocks() { return new LinkedHashMap<>(changed); }
    public boolean isOpen(int x, int y, int z) { return open.getOrDefault(List.of(x, y, z), false); }
    public void setOpen(int x, int y, int z, boolean value) { open.put(List.of(x, y, z), value); }
    public Inventory containerAt(int x, int y, int z) {
        return containers.computeIfAbsent(List.of(x, y, z), key -> new Inventory(null, 27, Component.text("Chest")));
    }

    public <T extends Entity> T spawn(Location location, Class<T> type, CreatureSpawnEvent.SpawnReason reason,
                                      boolean randomizeData, Consumer<T> function) {
        if (type != Mannequin.class) throw new IllegalArgumentException("The stand-in spawns mannequins only");
        // The spawn reason and randomizeData are ignored and no spawn event is called, unlike
        // Paper, whose spawn event listeners may cancel the spawn.
        T entity = type.cast(new Mannequin(server, location));
        function.accept(entity);
        addEntity(entity);
        return entity;
    }
    public void addEntity(Entity entity) { entities.put(entity.getUniqueId(), entity); }
    public void removeEntity(Entity entity) { entities.remove(entity.getUniqueId()); }
    public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }
    public List<Player> getPlayers() {
        return entities.values().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /** Players within 16 blocks hear it; each counts what reached it. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Volume does not widen the range here; in Minecraft a sound louder than 1 carries 16 ×
        // volume blocks.
        for (Player player : getPlayers()) if (player.getLocation().distanceSquared(location) <= 256) player.count("sound " + sound);
    }
    public void spawnParticle(Particle particle, Location location, int count) { spawnParticle(particle, location, count, 0, 0, 0, 0); }
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // Every player gets the particles however far away, unlike the server, which sends them
        // only to players within 32 blocks unless forced.
        for (Player player : getPlayers()) player.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
    }

    /** One tick: time runs on and every entity moves. */
    public void tick() {
        time++;
        for (Entity entity : getEntities()) entity.tick();
    }
}
