// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.persistence;

import java.util.HashMap;

import org.bukkit.NamespacedKey;

/** Keyed values on an item; a value counts only under the type it was stored with. */
public class PersistentDataContainer extends HashMap<NamespacedKey, Object> {
    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { put(key, value); }
    public boolean has(NamespacedKey key, PersistentDataType<?> type) { return type.type().isInstance(get(key)); }
}
