// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() { return title; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public void clear() { java.util.Arrays.fill(items, null); }

    /** Puts each stack in the first empty slot; returns those that found no room, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        outer:
        for (int i = 0; i < stacks.length; i++) {
            for (int s = 0; s < items.length; s++) {
                if (items[s] == null) { items[s] = stacks[i]; continue outer; }
            }
            left.put(i, stacks[i]);
        }
        return left;
    }
}
