// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.event.inventory;

import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.InventoryView;

/** A click on a slot of an open view; raw slots count the top inventory first. */
public class InventoryClickEvent extends CancellableEvent {
    private final InventoryView view;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) { this.view = view; this.rawSlot = rawSlot; }

    public InventoryView getView() { return view; }
    public int getRawSlot() { return rawSlot; }
}
