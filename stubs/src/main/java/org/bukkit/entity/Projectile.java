// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.entity;

/** Nothing in the stand-in shoots; the type is there for the plug-in's checks. */
public interface Projectile {
    Object getShooter();
}
