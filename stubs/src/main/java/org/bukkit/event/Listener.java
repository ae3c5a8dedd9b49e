// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.event;

public interface Listener {}
