// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.inventory;

/** The top inventory is null when the player has nothing open. */
public record InventoryView(Inventory top, Inventory bottom, String title) {
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public String getTitle() { return title; }
}
