// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** Chests and barrels: their inventory and lid live in the world, so the state acts on them directly. */
public class Chest extends BlockState implements Container, Lidded {
    public Chest(Block block) { super(block); }

    @Override public Inventory getInventory() { return block.getWorld().containerAt(block.getX(), block.getY(), block.getZ()); }
    @Override public void open() { block.getWorld().setOpen(block.getX(), block.getY(), block.getZ(), true); }
    @Override public void close() { block.getWorld().setOpen(block.getX(), block.getY(), block.getZ(), false); }
}
