// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit;

public record Chunk(World world, int x, int z) {}
