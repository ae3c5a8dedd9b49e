// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.event.inventory;

public enum InventoryAction { PICKUP_ALL, MOVE_TO_OTHER_INVENTORY }
