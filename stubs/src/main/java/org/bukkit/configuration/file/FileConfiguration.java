// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** config.yml as SnakeYAML reads it: values from the data folder over the jar's own. */
public class FileConfiguration {
    private final Map<String, Object> values;

    public FileConfiguration(Map<String, Object> values) { this.values = values; }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Number n ? n.intValue() : def;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        if (values.get(path) instanceof List<?> list) {
            for (Object o : list) if (o instanceof Number n) out.add(n.intValue());
        }
        return out;
    }
}
