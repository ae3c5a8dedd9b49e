// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.plugin;

import java.util.Map;

/** plugin.yml as read; commands and permissions stay the maps that the file holds. */
public record PluginDescriptionFile(String name, String version, String main, Map<String, Object> commands,
                                    Map<String, Object> permissions) {
    public String getName() { return name; }
    public String getVersion() { return version; }
}
