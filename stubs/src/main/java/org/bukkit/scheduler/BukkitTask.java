// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
