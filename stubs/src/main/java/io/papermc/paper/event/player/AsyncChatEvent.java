// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/** A chat line; unless cancelled, the server sends it to everyone. */
public class AsyncChatEvent extends PlayerEvent {
    private final Component message;

    public AsyncChatEvent(Player player, Component message) { super(player); this.message = message; }

    public Component message() { return message; }
}
