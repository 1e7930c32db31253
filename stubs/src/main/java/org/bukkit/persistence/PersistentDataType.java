// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.persistence;

/** The kinds of values an item's data container stores. */
public record PersistentDataType<T>(Class<T> type) {
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
}
