// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package com.destroystokyo.paper.profile;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;

/**
 * A player's name, id and properties. update() stands in for the profile service: with no network,
 * it answers at the start of the next tick, never while it is asked, with the offline id and an unsigned textures property naming the profile.
 */
public class PlayerProfile {
    private final String name;
    private UUID id;
    private final Set<ProfileProperty> properties = new LinkedHashSet<>();

    public PlayerProfile(UUID id, String name) { this.id = id; this.name = name; }

    public String getName() { return name; }
    public Set<ProfileProperty> getProperties() { return properties; }

    public CompletableFuture<PlayerProfile> update() {
        CompletableFuture<PlayerProfile> future = new CompletableFuture<>();
        Bukkit.getServer().answerLater(() -> {
            id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            String textures = "{\"profileId\":\"" + id + "\",\"profileName\":\"" + name + "\"}";
            properties.add(new ProfileProperty("textures", Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8)), null));
            future.complete(this);
        });
        return future;
    }
}
