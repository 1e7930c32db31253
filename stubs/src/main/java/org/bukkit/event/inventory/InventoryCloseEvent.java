// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) { this.view = view; }

    public InventoryView getView() { return view; }
    /** The top inventory of the view that closes. */
    public Inventory getInventory() { return view.getTopInventory(); }
}
