// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit;

/** A named group of materials. */
public interface Tag<T> {
    Tag<Material> BEDS = material -> material.name().endsWith("_BED");

    boolean isTagged(T item);
}
