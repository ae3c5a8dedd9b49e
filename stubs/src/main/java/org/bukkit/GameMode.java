// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit;

public enum GameMode { SURVIVAL, ADVENTURE, SPECTATOR }
