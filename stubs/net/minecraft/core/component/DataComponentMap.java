// Stand-in for Minecraft's DataComponentMap: an item stack's extra data, by name.
package net.minecraft.core.component;

import java.util.TreeMap;

/**
 * Keyed by name strings here, whereas Minecraft keys components by DataComponentType.
 */
public final class DataComponentMap {
    private final TreeMap<String, Object> values = new TreeMap<>();

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public DataComponentMap copy() {
        DataComponentMap c = new DataComponentMap();
        c.values.putAll(values);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentMap m && m.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
