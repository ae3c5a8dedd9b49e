// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.block;

public enum Biome { PLAINS, FOREST }
