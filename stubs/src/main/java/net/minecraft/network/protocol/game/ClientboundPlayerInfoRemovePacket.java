// Stand-in for the server internals (stubs/) that BotTabListManager reaches by reflection: not the real server.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;

/** Takes entries out of the tab list. */
public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet { }
