/*
 * Gives Mannequin entities player skins taken from a configured list of account names. Each skin
 * is an identity string "name#mask": the base name chooses the profile, and a 7-bit mask chooses
 * which outer skin layers are shown. Profiles are fetched asynchronously with Paper's profile
 * update and kept in a cache keyed by the lowercased name. Concurrent fetches for the same name
 * share one in-flight future. The layers are set at once, and the profile is set either from the
 * cache or on the main thread once its fetch finishes.
 */
package de.cytanix.botsystem.skin;

import com.destroystokyo.paper.SkinParts;
import com.destroystokyo.paper.profile.PlayerProfile;

import de.cytanix.botsystem.BotSystemPlugin;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Mannequin;

public final class BotSkinManager {

    private final BotSystemPlugin plugin;
    /**
     * Holds the configured names that are 3–16 letters, digits or underscores, with duplicates
     * removed while keeping their order. Because distinct() is case-sensitive, "Steve" and "steve"
     * both stay.
     */
    private final List<String> profileNames;
    /**
     * Maps lowercased names to fetched profiles, and only load's callers fill it. It is a
     * concurrent map because the fetch callbacks may run off the main thread.
     */
    private final Map<String, PlayerProfile> cache = new ConcurrentHashMap<>();
    /**
     * Holds in-flight fetches keyed by lowercased name, and each entry is removed when its future
     * completes.
     */
    private final Map<String, CompletableFuture<PlayerProfile>> loading = new ConcurrentHashMap<>();

    public BotSkinManager(BotSystemPlugin plugin) {
        this.plugin = plugin;
        this.profileNames = plugin.getConfig().getStringList("skins.profile-names").stream()
                .filter(name -> name.matches("[A-Za-z0-9_]{3,16}"))
                .distinct()
                .toList();
        // Math.min keeps subList in range when fewer than ten names are configured.
        preload(Math.min(10, profileNames.size()));
    }

    private void preload(int limit) {
        for (String name : profileNames.subList(0, limit)) {
            // A failed preload is only logged, so a later apply fetches that name again.
            load(name).thenAccept(profile -> cache.put(name.toLowerCase(), profile)).exceptionally(exception -> {
                plugin.getLogger().warning("Skin " + name + " konnte nicht vorgeladen werden: " + exception.getMessage());
                return null;
            });
        }
    }

    /**
     * Returns the applied identity, or null when no names exist or skins.random is false. For
     * names [Alex, Steve] and unavailable ["Alex#5"], blockedBases is {alex}, so only Steve is
     * drawn, giving for example "Steve#42". Once every base is in use, it draws from all names and
     * rejects only exact identity matches.
     */
    public String applyRandom(final Mannequin mannequin, final Collection<String> unavailable) {
        if (profileNames.isEmpty() || !plugin.getConfig().getBoolean("skins.random", true)) return null;
        final Set<String> blocked = unavailable.stream().map(value -> value.toLowerCase(Locale.ROOT)).collect(Collectors.toSet());
        final Set<String> blockedBases = unavailable.stream().map(this::baseSource).map(value -> value.toLowerCase(Locale.ROOT)).collect(Collectors.toSet());
        // Bevorzugt Basisprofile, die noch von keinem Bot verwendet werden.
        final List<String> unusedBases = profileNames.stream().filter(name -> !blockedBases.contains(name.toLowerCase(Locale.ROOT))).toList();
        // After 25,000 draws that all hit blocked identities, it gives up with the exception
        // below.
        for (int attempt = 0; attempt < 25_000; attempt++) {
            final String source = (unusedBases.isEmpty() ? profileNames : unusedBases).get(ThreadLocalRandom.current().nextInt(unusedBases.isEmpty() ? profileNames.size() : unusedBases.size()));
            // With variant layers off, the mask is always 127, so each base name yields just one
            // identity.
            final int mask = plugin.getConfig().getBoolean("skins.variant-layers", true) ? ThreadLocalRandom.current().nextInt(128) : 127;
            final String identity = identity(source, mask);
            if (blocked.contains(identity.toLowerCase(Locale.ROOT))) continue;
            // The profile may only arrive later, but the identity is returned at once.
            apply(mannequin, identity);
            return identity;
        }
        throw new IllegalArgumentException("Keine weiteren eindeutigen Skinvarianten verfügbar.");
    }

    public void apply(final Mannequin mannequin, final String identity) {
        apply(mannequin, identity, 0);
    }

    /**
     * attempt counts retries: a failed fetch is retried after 40 and then 80 ticks, for three
     * loads in all. A source that fails the name pattern changes nothing, not even the layers.
     */
    private void apply(final Mannequin mannequin, final String identity, final int attempt) {
        final String source = baseSource(identity);
        if (source == null || !source.matches("[A-Za-z0-9_]{3,16}")) return;
        applyLayers(mannequin, variantMask(identity));
        final PlayerProfile cached = cache.get(source.toLowerCase());
        if (cached != null) {
            mannequin.setProfile(ResolvableProfile.resolvableProfile(cached));
            return;
        }
        // The fetch callback may run off the main thread, so setProfile is scheduled with runTask
        // and skipped if the entity is gone.
        load(source).thenAccept(profile -> {
            cache.put(source.toLowerCase(), profile);
            if (!plugin.isEnabled()) return;
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (mannequin.isValid()) mannequin.setProfile(ResolvableProfile.resolvableProfile(profile));
            });
        }).exceptionally(exception -> {
            // A retry runs only if the plugin is still enabled and the mannequin still exists when
            // the delay ends.
            if (plugin.isEnabled() && attempt < 2) Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (mannequin.isValid()) apply(mannequin, identity, attempt + 1);
            }, 40L * (attempt + 1));
            else plugin.getLogger().warning("Skin " + source + " konnte nach 3 Versuchen nicht geladen werden.");
            return null;
        });
    }

    /**
     * Mask 0x7F turns all seven layers on, so "Steve" becomes "Steve#127".
     */
    public String fixedIdentity(final String source) {
        return identity(source, 0x7F);
    }

    /**
     * Compares the parts before the last '#', ignoring case. A null identity counts as "".
     */
    public boolean sameBase(final String first, final String second) {
        return baseSource(first).equalsIgnoreCase(baseSource(second));
    }

    /**
     * Splits at the last '#', so "Steve#12" gives "Steve" and a string without '#' is its own
     * base.
     */
    public String baseSource(final String identity) {
        if (identity == null) return "";
        final int separator = identity.lastIndexOf('#');
        return separator < 0 ? identity : identity.substring(0, separator);
    }

    /**
     * The mask is clamped to 0..127.
     */
    private String identity(final String source, final int mask) {
        return source + "#" + Math.max(0, Math.min(0x7F, mask));
    }

    /**
     * A null identity, one without '#', or a non-numeric suffix gives 127 (all layers). Numbers
     * are clamped, so "Steve#200" gives 127 and "Steve#-3" gives 0.
     */
    private int variantMask(final String identity) {
        if (identity == null) return 0x7F;
        final int separator = identity.lastIndexOf('#');
        if (separator < 0) return 0x7F;
        try {
            return Math.max(0, Math.min(0x7F, Integer.parseInt(identity.substring(separator + 1))));
        } catch (final NumberFormatException ignored) {
            return 0x7F;
        }
    }

    /**
     * The bits are cape 1, jacket 2, left sleeve 4, right sleeve 8, left pants 16, right pants 32
     * and hat 64. For example, mask 5 shows only the cape and the left sleeve.
     */
    private void applyLayers(final Mannequin mannequin, final int mask) {
        final SkinParts.Mutable parts = SkinParts.allParts();
        parts.setCapeEnabled((mask & 1) != 0);
        parts.setJacketEnabled((mask & 2) != 0);
        parts.setLeftSleeveEnabled((mask & 4) != 0);
        parts.setRightSleeveEnabled((mask & 8) != 0);
        parts.setLeftPantsEnabled((mask & 16) != 0);
        parts.setRightPantsEnabled((mask & 32) != 0);
        parts.setHatsEnabled((mask & 64) != 0);
        mannequin.setSkinParts(parts);
    }

    /**
     * Returns a completed future on a cache hit. Otherwise computeIfAbsent makes callers for the
     * same name share one update() future, whose whenComplete clears the loading entry on success
     * or failure.
     */
    private CompletableFuture<PlayerProfile> load(final String source) {
        final String key = source.toLowerCase();
        final PlayerProfile cached = cache.get(key);
        if (cached != null) return CompletableFuture.completedFuture(cached);
        return loading.computeIfAbsent(key, ignored -> Bukkit.createProfile(source)
                .update()
                .whenComplete((profile, exception) -> loading.remove(key)));
    }
}
