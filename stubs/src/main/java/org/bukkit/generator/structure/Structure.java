// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.generator.structure;

import org.bukkit.NamespacedKey;

public record Structure(NamespacedKey key) {}
