// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.entity;

import com.destroystokyo.paper.SkinParts;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;

/** A player-shaped entity without a client: BotSystem's bots. */
public class Mannequin extends LivingEntity {
    private ResolvableProfile profile = ResolvableProfile.empty();
    private SkinParts skinParts = SkinParts.allParts();

    public Mannequin(Server server, Location location) { super(server, location); }

    public ResolvableProfile getProfile() { return profile; }
    public void setProfile(ResolvableProfile profile) { this.profile = profile; }
    public SkinParts getSkinParts() { return skinParts; }
    public void setSkinParts(SkinParts parts) { this.skinParts = parts; }
    /** No client shows the description and nothing pushes entities, so these two change nothing. */
    public void setDescription(Component description) { }
    public void setImmovable(boolean immovable) { }
}
