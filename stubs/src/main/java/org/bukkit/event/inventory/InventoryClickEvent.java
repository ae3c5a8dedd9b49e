// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Raw slots count the top inventory first, then the player's own. */
public class InventoryClickEvent extends Event {
    private final Player who;
    private final InventoryView view;
    private final int rawSlot;
    private final boolean right, shift;

    public InventoryClickEvent(Player who, InventoryView view, int rawSlot, boolean right, boolean shift) {
        this.who = who;
        this.view = view;
        this.rawSlot = rawSlot;
        this.right = right;
        this.shift = shift;
    }

    public Entity getWhoClicked() { return who; }
    public InventoryView getView() { return view; }
    public int getRawSlot() { return rawSlot; }
    public boolean isRightClick() { return right; }
    /**
     * Only two actions come back: shift gives MOVE_TO_OTHER_INVENTORY and every other click
     * PICKUP_ALL, where Bukkit also reports actions such as PICKUP_HALF or NOTHING.
     */
    public InventoryAction getAction() { return shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.PICKUP_ALL; }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        int top = view.top() == null ? 0 : view.top().getSize();
        return rawSlot < top ? view.top() : view.bottom();
    }

    /** The slot's index within the clicked inventory. */
    public int getSlot() {
        return getClickedInventory() == view.top() ? rawSlot : rawSlot - (view.top() == null ? 0 : view.top().getSize());
    }

    public ItemStack getCurrentItem() {
        Inventory inv = getClickedInventory();
        return inv == null || getSlot() >= inv.getSize() ? null : inv.getItem(getSlot());
    }
}
