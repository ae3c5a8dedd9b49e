// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.advancement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/** One player's progress; the awarded set is the player's own, so changes here last. */
public record AdvancementProgress(Advancement advancement, Set<String> awarded) {
    public Collection<String> getAwardedCriteria() { return new ArrayList<>(awarded); }
    public boolean awardCriteria(String c) { return advancement.criteria().contains(c) && awarded.add(c); }
    public boolean revokeCriteria(String c) { return awarded.remove(c); }
}
