// Stand-in for the server internals (stubs/) that BotTabListManager reaches by reflection: not the real server.
package net.minecraft.network.chat;

import java.util.UUID;

public final class RemoteChatSession {
    private RemoteChatSession() { }

    /** A player's signed chat session; bots have none. */
    public record Data(UUID sessionId) { }
}
