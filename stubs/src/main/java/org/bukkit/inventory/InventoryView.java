// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** An open inventory screen: the top inventory above the player's own. */
public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final Player player;

    public InventoryView(Inventory top, Inventory bottom, Player player) { this.top = top; this.bottom = bottom; this.player = player; }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public Player getPlayer() { return player; }
}
