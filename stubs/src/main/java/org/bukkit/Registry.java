// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit;

import java.util.Map;

import org.bukkit.generator.structure.Structure;

public final class Registry<T> {
    /**
     * Only village_plains is registered here, unlike the game's full structure registry.
     */
    public static final Registry<Structure> STRUCTURE = new Registry<>(Map.of(
            NamespacedKey.minecraft("village_plains"), new Structure(NamespacedKey.minecraft("village_plains"))));

    private final Map<NamespacedKey, T> entries;

    private Registry(Map<NamespacedKey, T> entries) { this.entries = entries; }

    public T get(NamespacedKey key) { return entries.get(key); }
}
