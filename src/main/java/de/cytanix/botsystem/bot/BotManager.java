/*
 * Registry and lifecycle for bots: it creates, respawns, renames, reskins and removes them. It
 * keeps two indexes: byName, keyed by lower-case name, holds every registered bot, including dead
 * ones. byEntity, keyed by the current Mannequin UUID, holds only bots with a body. markDead drops
 * a bot from byEntity and detaches it but keeps its name entry, so respawn can reuse the profile;
 * remove drops it from both maps and deletes the entity. Names must be unique, ignoring case,
 * across bots and online players, and skins unique across bots and online player names.
 */
package de.cytanix.botsystem.bot;

import de.cytanix.botsystem.BotSystemPlugin;
import de.cytanix.botsystem.ai.BotSkillProfile;
import de.cytanix.botsystem.route.BotRouteManager;
import de.cytanix.botsystem.skin.BotSkinManager;
import de.cytanix.botsystem.tab.BotTabListManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Mannequin;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

public final class BotManager {
    private final BotSystemPlugin plugin;
    private final BotSkinManager skins;
    private final BotRouteManager routes;
    private final BotTabListManager tabs;
    /**
     * Insertion-ordered, so all() and names() list bots in creation order; a rename removes and
     * re-inserts, moving that bot to the end.
     */
    private final Map<String, Bot> byName = new LinkedHashMap<>();
    private final Map<UUID, Bot> byEntity = new LinkedHashMap<>();
    /**
     * Counter for fallback names; it only grows, so fallback attempts keep advancing.
     */
    private long generatedNames;

    public BotManager(BotSystemPlugin plugin, BotSkinManager skins, BotRouteManager routes, BotTabListManager tabs) {
        this.plugin = plugin;
        this.skins = skins;
        this.routes = routes;
        this.tabs = tabs;
    }

    public Bot spawn(Location location, String requestedName) {
        // A null name means generate one; a given name must match the name pattern or this throws.
        String name = requestedName == null ? nextName() : validateName(requestedName);
        if (!isNameAvailable(name, null)) {
            throw new IllegalArgumentException("Dieser Name wird auf dem Server bereits verwendet.");
        }
        // Mixing nanoTime into the name bytes gives a new id even when the same name is spawned
        // again later.
        UUID profileId = UUID.nameUUIDFromBytes(("BotSystem:" + name + ":" + System.nanoTime())
                .getBytes(StandardCharsets.UTF_8));
        double min = plugin.getConfig().getDouble("bot-behavior.minimum-skill", .55);
        double max = plugin.getConfig().getDouble("bot-behavior.maximum-skill", .90);
        // The Math.max keeps the upper bound above the lower one even with bad config. Example:
        // min .9 and max .5 give the range .9 to .901.
        BotProfile profile = new BotProfile(profileId, name, location, BotSkillProfile.random(min, Math.max(min + .001, max)));
        Mannequin entity = spawnEntity(profile, location);
        Bot bot = new Bot(profile, entity);
        bot.setImmortal(plugin.getConfig().getBoolean("bots.default-immortal", false));
        bot.setSkinSource(skins.applyRandom(entity, usedSkins(null)));
        // matchMaterial returns null for an unknown name, and IRON_SWORD is used then.
        Material defaultItem = Material.matchMaterial(plugin.getConfig().getString("bots.default-item", "IRON_SWORD"));
        bot.inventory().setMainHand(new ItemStack(defaultItem == null ? Material.IRON_SWORD : defaultItem));
        bot.inventory().syncTo(entity);
        routes.load(bot);
        // Registration happens only after spawning and skinning succeed, so a throwing spawn
        // leaves both maps untouched.
        byName.put(name.toLowerCase(Locale.ROOT), bot);
        byEntity.put(entity.getUniqueId(), bot);
        tabs.show(bot);
        scheduleTabRefresh(bot);
        return bot;
    }

    private Mannequin spawnEntity(BotProfile profile, Location location) {
        return location.getWorld().spawn(location, Mannequin.class,
                CreatureSpawnEvent.SpawnReason.CUSTOM, false, mannequin -> {
                    mannequin.customName(Component.text(profile.name()));
                    mannequin.setCustomNameVisible(true);
                    mannequin.setDescription(null);
                    mannequin.setImmovable(false);
                    mannequin.setGravity(true);
                    mannequin.setCollidable(true);
                    // Not persistent, so the Mannequin is not saved with its chunk; bots live only
                    // in memory.
                    mannequin.setPersistent(false);
                    mannequin.setRemoveWhenFarAway(false);
                    mannequin.addScoreboardTag("botsystem");
                    AttributeInstance maxHealth = mannequin.getAttribute(Attribute.MAX_HEALTH);
                    if (maxHealth != null) {
                        maxHealth.setBaseValue(plugin.getConfig().getDouble("bots.default-health", 20));
                        // Health is set to the final max-health value, including modifiers, so a
                        // configured 40 starts the bot at 40 rather than 20.
                        mannequin.setHealth(maxHealth.getValue());
                    }
        });
    }

    public boolean respawn(Bot bot) {
        // Only a dead, detached bot respawns. A bot removed with remove() is DEAD but keeps its
        // entity reference, so it returns false here.
        if (bot.state() != BotState.DEAD || bot.entity() != null) return false;
        // The bot reappears at the profile's original spawn point, not where it died.
        Mannequin entity = spawnEntity(bot.profile(), bot.profile().spawnLocation());
        bot.attach(entity);
        if (bot.skinSource() == null) bot.setSkinSource(skins.applyRandom(entity, usedSkins(bot)));
        else skins.apply(entity, bot.skinSource());
        // Food is reset before saturation so the 5 is not capped by a low leftover food level.
        bot.setFoodLevel(20); bot.setSaturation(5); bot.inventory().syncTo(entity);
        // The new body has a new UUID; the byName entry is untouched because markDead kept it.
        byEntity.put(entity.getUniqueId(), bot);
        tabs.show(bot); scheduleTabRefresh(bot);
        return true;
    }

    public Optional<Bot> find(String name) { return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT))); }
    public Optional<Bot> fromEntity(UUID entityId) { return Optional.ofNullable(byEntity.get(entityId)); }
    public Collection<Bot> all() { return List.copyOf(byName.values()); }
    public List<String> names() { return byName.values().stream().map(Bot::name).toList(); }
    /**
     * An identity check: a removed bot gives false even if another bot has since taken its name.
     */
    public boolean contains(Bot bot) { return byName.get(bot.name().toLowerCase(Locale.ROOT)) == bot; }
    public String randomName() { return nextName(); }

    public void rename(Bot bot, String requestedName) {
        String name = validateName(requestedName);
        String key = name.toLowerCase(Locale.ROOT);
        // Passing bot as the ignored entry lets a case-only change, such as Steve to steve, pass
        // its own check.
        if (!isNameAvailable(name, bot)) throw new IllegalArgumentException("Dieser Name wird auf dem Server bereits verwendet.");
        byName.remove(bot.name().toLowerCase(Locale.ROOT));
        bot.profile().setName(name); byName.put(key, bot);
        // A dead bot has no entity, so only its profile name and tab entry change.
        if (bot.entity() != null) { bot.entity().customName(Component.text(name)); bot.entity().setCustomNameVisible(true); }
        tabs.refresh(bot);
    }
    public String randomizeName(Bot bot) { String name = nextName(); rename(bot, name); return name; }
    public String randomizeSkin(Bot bot) {
        if (bot.entity() == null) throw new IllegalArgumentException("Der Bot ist nicht gespawnt.");
        String source = skins.applyRandom(bot.entity(), usedSkins(bot)); bot.setSkinSource(source); scheduleTabRefresh(bot);
        return source;
    }
    public void setSkin(Bot bot, String profileName) {
        if (bot.entity() == null) throw new IllegalArgumentException("Der Bot ist nicht gespawnt.");
        if (!profileName.matches("[A-Za-z0-9_]{3,16}")) throw new IllegalArgumentException("Ungültiger Minecraft-Skinname.");
        // Rejects a skin whose base matches any other bot's skin or an online player's name; the
        // bot's own current skin is excluded.
        if (usedSkins(bot).stream().anyMatch(name -> skins.sameBase(name, profileName))) throw new IllegalArgumentException("Dieser Skin wird bereits von einem Bot oder Spieler benutzt.");
        String identity = skins.fixedIdentity(profileName); bot.setSkinSource(identity); skins.apply(bot.entity(), identity); scheduleTabRefresh(bot);
    }

    private Set<String> usedSkins(Bot ignored) {
        // Skin sources of all bots except the ignored one; the set drops duplicates, and null
        // sources are skipped.
        Set<String> used = byName.values().stream().filter(bot -> bot != ignored).map(Bot::skinSource)
                .filter(Objects::nonNull).collect(Collectors.toCollection(LinkedHashSet::new));
        plugin.getServer().getOnlinePlayers().forEach(player -> used.add(player.getName()));
        return used;
    }

    public void markDead(Bot bot) {
        if (bot.entity() != null) byEntity.remove(bot.entity().getUniqueId());
        // DEAD is set before attach(null), which leaves the state as it is, so the bot stays DEAD
        // and detached.
        tabs.hide(bot); bot.setState(BotState.DEAD); bot.attach(null);
    }

    public boolean remove(String name, boolean announce) {
        // The bot leaves byName first, so any tab refresh still scheduled sees contains() false
        // and skips it.
        Bot bot = byName.remove(name.toLowerCase(Locale.ROOT));
        if (bot == null) return false;
        tabs.hide(bot);
        if (bot.entity() != null) {
            byEntity.remove(bot.entity().getUniqueId());
            bot.entity().remove();
        }
        bot.setState(BotState.DEAD);
        if (announce) {
            plugin.getServer().broadcast(Component.text(bot.name() + " left the game", NamedTextColor.YELLOW));
        }
        return true;
    }

    public int removeAll(boolean announce) {
        // The keys are copied because remove changes byName during the loop; the count is the
        // number of keys copied.
        List<String> names = new ArrayList<>(byName.keySet());
        names.forEach(name -> remove(name, announce));
        return names.size();
    }

    private String nextName() {
        List<String> first = plugin.getConfig().getStringList("bots.random-name-parts.first");
        List<String> second = plugin.getConfig().getStringList("bots.random-name-parts.second");
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Tries up to 10,000 random names from the configured parts, using built-in parts when a
        // list is empty. About 28% of tries get a numeric suffix from 0 to 9999.
        for (int attempts = 0; attempts < 10_000; attempts++) {
            String firstPart = first.isEmpty() ? "Nexo" : first.get(random.nextInt(first.size()));
            String secondPart = second.isEmpty() ? "Craft" : second.get(random.nextInt(second.size()));
            String suffix = random.nextDouble() < .72d ? "" : String.valueOf(random.nextInt(10_000));
            String base = firstPart + secondPart;
            // Cuts the base so base plus suffix fits 16 characters, keeping at least one. Example:
            // a 15-character base with suffix 4821 is cut to 12, giving 16.
            if (base.length() + suffix.length() > 16) base = base.substring(0, Math.max(1, 16 - suffix.length()));
            String name = base + suffix;
            if (isNameAvailable(name, null)) return name;
        }
        String fallback;
        do {
            // Pre-increment makes the first fallback Bot00001; modulo 100,000 keeps five digits
            // and wraps after Bot99999.
            fallback = "Bot" + String.format(Locale.ROOT, "%05d", ++generatedNames % 100_000);
        } while (!isNameAvailable(fallback, null));
        return fallback;
    }

    private boolean isNameAvailable(String name, Bot ignored) {
        Bot existing = byName.get(name.toLowerCase(Locale.ROOT));
        // ignored lets a bot keep its own name; any other bot with the same lower-case key blocks
        // it.
        if (existing != null && existing != ignored) return false;
        return plugin.getServer().getOnlinePlayers().stream().noneMatch(player -> player.getName().equalsIgnoreCase(name));
    }

    private String validateName(String name) {
        // The whole name must be 3 to 16 ASCII letters, digits or underscores.
        if (!name.matches("[A-Za-z0-9_]{3,16}")) {
            throw new IllegalArgumentException("Namen müssen 3-16 Zeichen lang sein (A-Z, 0-9, _). ");
        }
        return name;
    }

    private void scheduleTabRefresh(Bot bot) {
        // Runs 40 ticks later and refreshes only if the bot is still registered and its entity is
        // still valid, so it skips bots removed or killed in the meantime.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (contains(bot) && bot.entity() != null && bot.entity().isValid()) tabs.refresh(bot);
        }, 40L);
    }
}
