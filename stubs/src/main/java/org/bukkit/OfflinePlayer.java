// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** Null for a player the server never saw. */
    String getName();
}
