// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.enchantments;

public enum Enchantment { VANISHING_CURSE }
