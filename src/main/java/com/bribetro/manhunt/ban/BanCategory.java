package com.bribetro.manhunt.ban;

import com.bribetro.manhunt.QuietManhuntMessages;

import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;

/**
 * The things a side can ban, numbered by declaration order ("/ban 1" is BEDS). The first material
 * of each is its icon in the ban menu.
 */
public enum BanCategory {
    BEDS(Material.WHITE_BED, Material.RED_BED),
    SHIELDS(Material.SHIELD),
    BOWS(Material.BOW, Material.CROSSBOW),
    BOATS(Material.OAK_BOAT, Material.BIRCH_BOAT),
    BUCKETS(Material.BUCKET, Material.WATER_BUCKET, Material.LAVA_BUCKET),
    ENDER_PEARLS(Material.ENDER_PEARL, Material.ENDER_EYE),
    GOLDEN_APPLES(Material.GOLDEN_APPLE, Material.ENCHANTED_GOLDEN_APPLE),
    POTIONS(Material.POTION, Material.SPLASH_POTION);

    private final Material icon;
    private final Set<Material> materials;

    BanCategory(Material... materials) {
        this.icon = materials[0];
        this.materials = Set.of(materials);
    }

    /** Translated with the server language, like the broadcasts it appears in. */
    public String getDisplayName() {
        return QuietManhuntMessages.s("quietmanhunt.ban.category." + name().toLowerCase(Locale.ROOT));
    }

    public Material getIcon() { return icon; }

    public boolean matches(Material material) { return materials.contains(material); }
}
