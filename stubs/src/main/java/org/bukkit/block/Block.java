// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Openable;
import org.bukkit.inventory.ItemStack;

/** A position in a world; type, door state and chest contents are kept by the world. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ()); }

    public Material getType() { return world.typeAt(x, y, z); }
    public void setType(Material type) { world.setType(x, y, z, type); }
    public void setType(Material type, boolean applyPhysics) { setType(type); }
    public boolean isEmpty() { return getType().isAir(); }
    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
    /** Open doors let entities through; other blocks by their material. */
    public boolean isPassable() { return !getType().isSolid() || getBlockData() instanceof Openable door && door.isOpen(); }

    public BlockData getBlockData() {
        return getType().isOpenable() ? new Openable(getType(), world.isOpen(x, y, z)) : new BlockData(getType());
    }
    public void setBlockData(BlockData data) {
        if (data.getMaterial() != getType()) setType(data.getMaterial());
        if (data instanceof Openable door) world.setOpen(x, y, z, door.isOpen());
    }
    public BlockState getState() { return getType().isContainer() ? new Chest(this) : new BlockState(this); }

    /** No drops in the stand-in: the block just turns to air. */
    public boolean breakNaturally(ItemStack tool) {
        if (isEmpty()) return false;
        setType(Material.AIR);
        return true;
    }

    @Override public String toString() { return getType() + " at " + x + " " + y + " " + z; }
}
