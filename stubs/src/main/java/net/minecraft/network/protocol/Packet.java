// Stand-in for the server internals (stubs/) that BotTabListManager reaches by reflection: not the real server.
package net.minecraft.network.protocol;

/** Something the server sends to a client. */
public interface Packet {
}
