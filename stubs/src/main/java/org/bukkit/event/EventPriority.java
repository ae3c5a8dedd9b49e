// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.event;

/** Handlers run in this order, lowest first. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
