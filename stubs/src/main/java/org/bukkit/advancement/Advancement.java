// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.advancement;

import java.util.List;

public record Advancement(String key, List<String> criteria) {
    public List<String> getCriteria() { return criteria; }
}
