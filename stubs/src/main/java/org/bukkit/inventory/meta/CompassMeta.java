// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.inventory.meta;

import org.bukkit.Location;

/** A compass with a lodestone points to it in the lodestone's world; untracked needs no block there. */
public class CompassMeta extends ItemMeta {
    private Location lodestone;
    private boolean tracked = true;

    public Location getLodestone() { return lodestone == null ? null : lodestone.clone(); }
    public void setLodestone(Location at) { lodestone = at == null ? null : at.clone(); }
    public void setLodestoneTracked(boolean tracked) { this.tracked = tracked; }

    @Override
    public String toString() { return lodestone == null ? "" : " -> " + lodestone + (tracked ? "" : " (untracked)"); }
}
