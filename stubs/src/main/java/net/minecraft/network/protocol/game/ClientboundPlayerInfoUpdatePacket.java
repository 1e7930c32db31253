// Stand-in for the server internals (stubs/) that BotTabListManager reaches by reflection: not the real server.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.RemoteChatSession;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.GameType;

/** Adds or updates tab list entries; which fields count is said by the actions. */
public record ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, List<Entry> entries) implements Packet {
    public enum Action {
        ADD_PLAYER, INITIALIZE_CHAT, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME, UPDATE_HAT, UPDATE_LIST_ORDER
    }

    public record Entry(UUID profileId, GameProfile profile, boolean listed, int latency, GameType gameMode,
                        Component displayName, boolean showHat, int listOrder, RemoteChatSession.Data chatSession) { }
}
