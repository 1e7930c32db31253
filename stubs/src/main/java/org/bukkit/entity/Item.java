// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;

/** A dropped item lying in the world. */
public class Item extends Entity {
    private final ItemStack stack;

    public Item(Server server, Location location, ItemStack stack) {
        super(server, location);
        this.stack = stack.clone();
    }

    public ItemStack getItemStack() { return stack.clone(); }
    @Override public String getName() { return "Item " + stack; }
}
