// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.block.data;

import org.bukkit.Material;

/** Doors, trapdoors and gates. */
public class Openable extends BlockData {
    private boolean open;

    public Openable(Material material, boolean open) { super(material); this.open = open; }

    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; }
}
