// Stand-in for Bukkit's PersistentDataType.
package org.bukkit.persistence;

public enum PersistentDataType {
    BYTE
}
