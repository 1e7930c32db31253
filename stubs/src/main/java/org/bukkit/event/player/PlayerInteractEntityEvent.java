// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/** A right-click on an entity. */
public class PlayerInteractEntityEvent extends PlayerEvent {
    private final Entity clicked;

    public PlayerInteractEntityEvent(Player player, Entity clicked) { super(player); this.clicked = clicked; }

    public Entity getRightClicked() { return clicked; }
}
