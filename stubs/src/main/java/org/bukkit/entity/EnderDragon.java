// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderDragon extends Entity {
    public EnderDragon(Location location) { super(location); }
}
