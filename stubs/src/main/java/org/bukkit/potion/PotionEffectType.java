// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.potion;

public enum PotionEffectType { BLINDNESS, SLOW }
