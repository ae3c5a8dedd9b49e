// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.generator.structure.Structure;

public record StructureSearchResult(Structure structure, Location location) {
    public Location getLocation() { return location; }
}
