// Stand-in for the server internals (stubs/) that BotTabListManager reaches by reflection: not the real server.
package net.minecraft.network.chat;

/** The server's own chat component; the tab list entries leave it out. */
public interface Component {
}
