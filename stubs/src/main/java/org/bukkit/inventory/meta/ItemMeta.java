// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.inventory.meta;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
    private String displayName;
    private List<String> lore;
    private final Map<Enchantment, Integer> enchants = new EnumMap<>(Enchantment.class);

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public List<String> getLore() { return lore; }
    public void setLore(List<String> lore) { this.lore = lore; }
    public boolean hasEnchant(Enchantment e) { return enchants.containsKey(e); }

    /**
     * Stores any level whatever the flag; Bukkit refuses a level above the maximum unless the flag
     * is true.
     */
    public boolean addEnchant(Enchantment e, int level, boolean ignoreLevelRestriction) {
        return enchants.put(e, level) == null;
    }
}
