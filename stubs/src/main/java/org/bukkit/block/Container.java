// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface Container {
    Inventory getInventory();
}
