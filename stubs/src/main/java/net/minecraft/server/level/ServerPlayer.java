// Stand-in for the server internals (stubs/) that BotTabListManager reaches by reflection: not the real server.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** The server-side player behind a Bukkit player. */
public class ServerPlayer {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
}
