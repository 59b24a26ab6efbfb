// Stand-in for Bukkit's PersistentDataContainer.
package org.bukkit.persistence;

import java.util.HashMap;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final HashMap<NamespacedKey, Object> values = new HashMap<>();

    public void set(NamespacedKey key, PersistentDataType type, Object value) { values.put(key, value); }
    /**
     * type is ignored; Bukkit's has also checks it.
     */
    public boolean has(NamespacedKey key, PersistentDataType type) { return values.containsKey(key); }
}
