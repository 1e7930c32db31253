/*
 * Adds bots to players' tab lists by building server-internal player-info packets through
 * reflection and writing them straight to each online player's connection. show builds an entry
 * from the bot's id, name, skin properties and hat layer, stores it by id and broadcasts an add
 * packet. hide drops the stored entry and broadcasts a removal. onJoin replays every stored entry
 * to a newly joined player. Reflection failures are logged only once and otherwise skip the tab
 * update.
 */
package de.cytanix.botsystem.tab;

import com.destroystokyo.paper.profile.ProfileProperty;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.bot.Bot;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class BotTabListManager implements Listener {

    private final BotSystemPlugin plugin;
    /**
     * Stores one entry per bot id in insertion order, which is the order replayed on join. Putting
     * an existing id keeps its old position.
     */
    private final Map<UUID, Object> entries = new LinkedHashMap<>();
    /**
     * After the first logged reflection failure, later failures stay silent.
     */
    private boolean reflectionWarningLogged;

    public BotTabListManager(final BotSystemPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Bots without an entity are skipped because the entry reads skin and hat data from it. The
     * entry is stored before sending, so it is still replayed on later joins if the broadcast
     * fails.
     */
    public void show(final Bot bot) {
        if (bot.entity() == null) return;
        try {
            final Object entry = createEntry(bot);
            entries.put(bot.id(), entry);
            // Der Eintrag wird per Reflection als Player-Info-Paket an alle Spieler gesendet.
            sendToAll(createAddPacket(entry));
        } catch (final ReflectiveOperationException exception) {
            warnOnce(exception);
        }
    }

    public void hide(final Bot bot) {
        hide(bot.id());
    }

    /**
     * The local entry is dropped even if building or sending the removal packet fails. The packet
     * is also sent for ids that were never shown.
     */
    public void hide(final UUID profileId) {
        entries.remove(profileId);
        try {
            final Class<?> removePacket = Class.forName("net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket");
            final Object packet = removePacket.getConstructor(List.class).newInstance(List.of(profileId));
            sendToAll(packet);
        } catch (final ReflectiveOperationException exception) {
            warnOnce(exception);
        }
    }

    /**
     * Sending the removal first makes clients drop the old profile before the entry is re-added
     * with the current name and skin. Because the id is re-inserted, it moves to the end of the
     * join replay order.
     */
    public void refresh(final Bot bot) {
        hide(bot.id());
        show(bot);
    }

    /**
     * Sends the stored entries to the new player 5 ticks after the join. The copy keeps the loop
     * unaffected by show or hide calls in between. The first failure stops the replay for that
     * player.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(final PlayerJoinEvent event) {
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            for (final Object entry : List.copyOf(entries.values())) {
                try {
                    send(event.getPlayer(), createAddPacket(entry));
                } catch (final ReflectiveOperationException exception) {
                    warnOnce(exception);
                    return;
                }
            }
        }, 5L);
    }

    /**
     * Builds an entry that is listed, has latency 50, survival mode, no display name, list order 0
     * and no chat session. The hat flag mirrors the mannequin's hat layer.
     */
    private Object createEntry(final Bot bot) throws ReflectiveOperationException {
        final Class<?> gameProfileClass = Class.forName("com.mojang.authlib.GameProfile");
        final Object gameProfile = gameProfileClass.getConstructor(UUID.class, String.class)
                .newInstance(bot.id(), bot.name());
        copySkinProperties(gameProfile, bot);

        final Class<?> entryClass = Class.forName("net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket$Entry");
        final Class<?> gameTypeClass = Class.forName("net.minecraft.world.level.GameType");
        final Object survival = gameTypeClass.getField("SURVIVAL").get(null);
        final Constructor<?> constructor = entryClass.getConstructor(
                UUID.class,
                gameProfileClass,
                boolean.class,
                int.class,
                gameTypeClass,
                Class.forName("net.minecraft.network.chat.Component"),
                boolean.class,
                int.class,
                Class.forName("net.minecraft.network.chat.RemoteChatSession$Data"));
        return constructor.newInstance(
                bot.id(),
                gameProfile,
                true,
                50,
                survival,
                null,
                bot.entity().getSkinParts().hasHatsEnabled(),
                0,
                null);
    }

    /**
     * Copies the entity profile's properties, including the textures, into the authlib property
     * map. Unsigned properties use the two-argument constructor. Any failure leaves the profile
     * with whatever was copied so far, and the entry is still built.
     */
    private void copySkinProperties(final Object gameProfile, final Bot bot) {
        try {
            final Object propertyMap = gameProfile.getClass().getMethod("getProperties").invoke(gameProfile);
            final Class<?> authPropertyClass = Class.forName("com.mojang.authlib.properties.Property");
            final Method put = Arrays.stream(propertyMap.getClass().getMethods())
                    .filter(method -> method.getName().equals("put") && method.getParameterCount() == 2)
                    .findFirst()
                    .orElseThrow();
            // The put method is the first two-parameter put found on the map's class.
            for (final ProfileProperty property : bot.entity().getProfile().properties()) {
                final Object authProperty = property.getSignature() == null
                        ? authPropertyClass.getConstructor(String.class, String.class)
                                .newInstance(property.getName(), property.getValue())
                        : authPropertyClass.getConstructor(String.class, String.class, String.class)
                                .newInstance(property.getName(), property.getValue(), property.getSignature());
                put.invoke(propertyMap, property.getName(), authProperty);
            }
        } catch (final ReflectiveOperationException | RuntimeException ignored) {
            // Ohne Skin-Eigenschaften wird der Eintrag trotzdem erstellt.
        }
    }

    /**
     * One packet carries a single entry with all eight actions, so the client adds, lists and
     * styles the bot in one step.
     */
    private Object createAddPacket(final Object entry) throws ReflectiveOperationException {
        final Class<?> packetClass = Class.forName("net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket");
        final Class<? extends Enum> actionClass = Class.forName("net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket$Action")
                .asSubclass(Enum.class);
        final EnumSet actions = EnumSet.noneOf(actionClass);
        for (final String name : List.of(
                "ADD_PLAYER",
                "INITIALIZE_CHAT",
                "UPDATE_GAME_MODE",
                "UPDATE_LISTED",
                "UPDATE_LATENCY",
                "UPDATE_DISPLAY_NAME",
                "UPDATE_HAT",
                "UPDATE_LIST_ORDER")) {
            actions.add(Enum.valueOf(actionClass, name));
        }
        return packetClass.getConstructor(EnumSet.class, List.class).newInstance(actions, List.of(entry));
    }

    /**
     * A failure on one player propagates and stops delivery to the remaining players.
     */
    private void sendToAll(final Object packet) throws ReflectiveOperationException {
        for (final Player player : plugin.getServer().getOnlinePlayers()) send(player, packet);
    }

    /**
     * Reaches the connection through the player's getHandle() and its public connection field. It
     * uses the first one-argument send method whose parameter type accepts this packet.
     */
    private void send(final Player player, final Object packet) throws ReflectiveOperationException {
        final Object handle = player.getClass().getMethod("getHandle").invoke(player);
        final Object connection = handle.getClass().getField("connection").get(handle);
        final Method send = Arrays.stream(connection.getClass().getMethods())
                .filter(method -> method.getName().equals("send")
                        && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isAssignableFrom(packet.getClass()))
                .findFirst()
                .orElseThrow();
        send.invoke(connection, packet);
    }

    private void warnOnce(final Exception exception) {
        if (reflectionWarningLogged) return;
        reflectionWarningLogged = true;
        plugin.getLogger().log(Level.WARNING, "Bots konnten nicht in die Tab-Liste eingetragen werden", exception);
    }
}
