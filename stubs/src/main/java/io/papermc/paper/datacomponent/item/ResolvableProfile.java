// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package io.papermc.paper.datacomponent.item;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.Collection;
import java.util.List;

/** The profile a mannequin shows its skin from. */
public final class ResolvableProfile {
    private final PlayerProfile profile;

    private ResolvableProfile(PlayerProfile profile) { this.profile = profile; }

    public static ResolvableProfile resolvableProfile(PlayerProfile profile) { return new ResolvableProfile(profile); }
    /** Stand-in: the profile of a mannequin that was given none. */
    public static ResolvableProfile empty() { return new ResolvableProfile(null); }

    public String name() { return profile == null ? null : profile.getName(); }
    public Collection<ProfileProperty> properties() { return profile == null ? List.of() : List.copyOf(profile.getProperties()); }
}
