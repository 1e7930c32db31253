// Stand-in for the server internals (stubs/) that BotTabListManager reaches by reflection: not the real server.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;

/** A player's connection. With no client behind it, it keeps the tab list that the packets build. */
public class ServerGamePacketListenerImpl {
    private final Map<UUID, String> tabList = new LinkedHashMap<>();

    public void send(Packet packet) {
        if (packet instanceof ClientboundPlayerInfoUpdatePacket update && update.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER)) {
            update.entries().forEach(entry -> tabList.put(entry.profileId(), entry.profile().getName()));
        } else if (packet instanceof ClientboundPlayerInfoRemovePacket remove) {
            remove.profileIds().forEach(tabList::remove);
        }
    }

    /** The names in this player's tab list, in the order they were added. */
    public List<String> tabList() { return new ArrayList<>(tabList.values()); }
}
