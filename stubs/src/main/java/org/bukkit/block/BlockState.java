// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.block;

/** A snapshot of a block; chests get the Chest subtype. */
public class BlockState {
    protected final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
}
