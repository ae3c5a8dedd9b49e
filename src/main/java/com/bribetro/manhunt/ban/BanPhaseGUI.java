/*
 * Builds and updates one 54-slot chest inventory that every player in the ban phase views
 * together. On first use, open creates it with glass rows and a help item. After that, each open
 * and refreshAll rewrite the timer, the side indicators, the category buttons and the status
 * blocks from BanManager's current state. Because all viewers hold the same Inventory, one update
 * is seen by everyone at once. Category buttons follow BanCategory.values() order, and
 * getCategoryAt maps a clicked slot back to the same index; resetShared drops the inventory so the
 * next open builds a new one.
 */
package com.bribetro.manhunt.ban;

import com.bribetro.manhunt.ManhuntManager;
import com.bribetro.manhunt.QuietManhuntMessages;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BanPhaseGUI {

    /**
     * Recomputed from the server-language text on each call; BanManager compares open inventory
     * titles with it to find viewers of this GUI.
     */
    public static String getTitle() { return ChatColor.DARK_RED + QuietManhuntMessages.s("quietmanhunt.gui.ban.title"); }

    /**
     * Slots count row by row from 0 in a 9-wide grid: 4 is the middle of the top row, and 0 and 8
     * are its corners.
     */
    static final int   SLOT_TIMER             = 4;
    static final int   SLOT_HUNTER_INDICATOR  = 0;
    static final int   SLOT_RUNNER_INDICATOR  = 8;
    /**
     * All of row 2 (18-26) plus the first five slots of row 3 (27-31), so at most 14 categories
     * get a button, index i at CATEGORY_SLOTS[i].
     */
    static final int[] CATEGORY_SLOTS         = {18, 19, 20, 21, 22, 23, 24, 25, 26,
                                                  27, 28, 29, 30, 31};
    /**
     * Leftmost and rightmost slots of row 4; 49 below is the middle of the bottom row.
     */
    static final int   SLOT_HUNTER_STATUS     = 36;
    static final int   SLOT_RUNNER_STATUS     = 44;
    static final int   SLOT_HELP              = 49;

    /**
     * Null until the first open after a reset, and shared by every viewer after that.
     */
    private static Inventory shared;

    // ── Open / refresh ─────────────────────────────────────────────────────

    public static void open(Player player, BanManager banManager, ManhuntManager manager) {
        // The static layout is built once per inventory, while the dynamic slots are rewritten on
        // every open.
        if (shared == null) {
            shared = Bukkit.createInventory(null, 54, getTitle());
            fillGlass(shared);
            setHelp(shared);
        }
        updateDynamic(shared, banManager);
        player.openInventory(shared);
    }

    public static void refreshAll(BanManager banManager, ManhuntManager manager) {
        // Before any open there is nothing to update, so countdown ticks and submissions change no
        // items until then.
        if (shared == null) return;
        updateDynamic(shared, banManager);
    }

    public static void resetShared() {
        shared = null;
    }

    // ── Click lookup ───────────────────────────────────────────────────────

    public static BanCategory getCategoryAt(int rawSlot) {
        // Linear search over the button slots, e.g. raw slot 20 is index 2 and returns the third
        // category; a button slot past the last category, or any other slot, gives null.
        for (int i = 0; i < CATEGORY_SLOTS.length; i++) {
            if (CATEGORY_SLOTS[i] == rawSlot) {
                BanCategory[] cats = BanCategory.values();
                return i < cats.length ? cats[i] : null;
            }
        }
        return null;
    }

    // ── Layout builders ────────────────────────────────────────────────────

    private static void fillGlass(Inventory inv) {
        ItemStack black  = glass(Material.BLACK_STAINED_GLASS_PANE);
        ItemStack purple = glass(Material.PURPLE_STAINED_GLASS_PANE);
        // All 54 slots start black, then the top and bottom rows are painted purple, and later
        // steps overwrite single slots.
        for (int i = 0; i < 54; i++) inv.setItem(i, black);
        // Purple border rows
        for (int col = 0; col < 9; col++) {
            inv.setItem(col,      purple);   // top row
            // 45 + col covers slots 45 to 53, the bottom row.
            inv.setItem(45 + col, purple);   // bottom row
        }
    }

    private static void setHelp(Inventory inv) {
        inv.setItem(SLOT_HELP, item(Material.PAPER, QuietManhuntMessages.s("quietmanhunt.gui.ban.help_title"),
                QuietManhuntMessages.s("quietmanhunt.gui.ban.help_lore1"), QuietManhuntMessages.s("quietmanhunt.gui.ban.help_lore2")));
    }

    /**
     * Writes only the dynamic slots, which replace the purple panes at the top-row corners and
     * centre; the rest of the glass and the help item stay from the first build.
     */
    private static void updateDynamic(Inventory inv, BanManager bm) {
        BanCategory hunterBan = bm.getHunterBan();
        BanCategory runnerBan = bm.getRunnerBan();
        // tl goes straight onto the clock item, and BanManager lowers it before each refresh.
        int tl = bm.getTimeLeft();

        // Timer clock
        inv.setItem(SLOT_TIMER, item(Material.CLOCK,
                QuietManhuntMessages.s("quietmanhunt.gui.ban.timer", QuietManhuntMessages.of("time", tl)),
                QuietManhuntMessages.s("quietmanhunt.gui.ban.timer_lore1"),
                QuietManhuntMessages.s("quietmanhunt.gui.ban.timer_lore2")));

        // Top slots: visible to ALL players
        if (hunterBan != null) inv.setItem(SLOT_HUNTER_INDICATOR, item(Material.RED_STAINED_GLASS_PANE,
                QuietManhuntMessages.s("quietmanhunt.gui.ban.hunter_has"), QuietManhuntMessages.s("quietmanhunt.gui.ban.hunter_has_lore", QuietManhuntMessages.of("category", hunterBan.getDisplayName()))));
        else inv.setItem(SLOT_HUNTER_INDICATOR, item(Material.RED_STAINED_GLASS_PANE,
                QuietManhuntMessages.s("quietmanhunt.gui.ban.hunter_pending"), QuietManhuntMessages.s("quietmanhunt.gui.ban.hunter_pending_lore")));

        // Each indicator keeps its pane colour; only the name and lore change once that side has
        // banned.
        if (runnerBan != null) inv.setItem(SLOT_RUNNER_INDICATOR, item(Material.BLUE_STAINED_GLASS_PANE,
                QuietManhuntMessages.s("quietmanhunt.gui.ban.runner_has"), QuietManhuntMessages.s("quietmanhunt.gui.ban.runner_has_lore", QuietManhuntMessages.of("category", runnerBan.getDisplayName()))));
        else inv.setItem(SLOT_RUNNER_INDICATOR, item(Material.BLUE_STAINED_GLASS_PANE,
                QuietManhuntMessages.s("quietmanhunt.gui.ban.runner_pending"), QuietManhuntMessages.s("quietmanhunt.gui.ban.runner_pending_lore")));

        // Category slots: identical for ALL players; unused slots stay black glass
        BanCategory[] cats = BanCategory.values();
        // Index i pairs slot CATEGORY_SLOTS[i] with cats[i], the same pairing getCategoryAt uses
        // when a click comes in.
        for (int i = 0; i < CATEGORY_SLOTS.length; i++) {
            if (i >= cats.length) { inv.setItem(CATEGORY_SLOTS[i], glass(Material.BLACK_STAINED_GLASS_PANE)); continue; }
            BanCategory cat  = cats[i];
            int         slot = CATEGORY_SLOTS[i];

            // A banned category keeps its icon but gets a struck-through name, red for the hunter
            // side and green for the runner side, plus the unselectable line.
            if (cat == hunterBan) {
                inv.setItem(slot, item(cat.getIcon(),
                        ChatColor.RED + "" + ChatColor.STRIKETHROUGH + cat.getDisplayName(),
                        QuietManhuntMessages.s("quietmanhunt.gui.ban.cat_banned_hunter"), QuietManhuntMessages.s("quietmanhunt.gui.ban.cat_unselectable")));
            } else if (cat == runnerBan) {
                inv.setItem(slot, item(cat.getIcon(),
                        ChatColor.GREEN + "" + ChatColor.STRIKETHROUGH + cat.getDisplayName(),
                        QuietManhuntMessages.s("quietmanhunt.gui.ban.cat_banned_runner"), QuietManhuntMessages.s("quietmanhunt.gui.ban.cat_unselectable")));
            } else {
                // The shown number is one-based: the button at slot 18 reads [1], and the same
                // number fills {num} in the second lore line.
                String num = ChatColor.DARK_GRAY + "[" + (i + 1) + "] ";
                inv.setItem(slot, item(cat.getIcon(),
                        ChatColor.GOLD + "" + num + ChatColor.WHITE + cat.getDisplayName(),
                        QuietManhuntMessages.s("quietmanhunt.gui.ban.cat_click"), QuietManhuntMessages.s("quietmanhunt.gui.ban.cat_or_cmd", QuietManhuntMessages.of("num", i + 1))));
            }
        }

        // Status indicators below category row
        if (hunterBan != null)
            inv.setItem(SLOT_HUNTER_STATUS, item(Material.RED_CONCRETE, QuietManhuntMessages.s("quietmanhunt.gui.ban.status_hunter_title"),
                    hunterBan.getDisplayName(), QuietManhuntMessages.s("quietmanhunt.gui.ban.status_banned")));
        else
            inv.setItem(SLOT_HUNTER_STATUS, item(Material.GRAY_CONCRETE, QuietManhuntMessages.s("quietmanhunt.gui.ban.status_hunter_title"),
                    QuietManhuntMessages.s("quietmanhunt.gui.ban.status_waiting")));

        // The runner status is lime concrete once set and gray while waiting, as the hunter status
        // is red and gray.
        if (runnerBan != null)
            inv.setItem(SLOT_RUNNER_STATUS, item(Material.LIME_CONCRETE, QuietManhuntMessages.s("quietmanhunt.gui.ban.status_runner_title"),
                    runnerBan.getDisplayName(), QuietManhuntMessages.s("quietmanhunt.gui.ban.status_banned")));
        else
            inv.setItem(SLOT_RUNNER_STATUS, item(Material.GRAY_CONCRETE, QuietManhuntMessages.s("quietmanhunt.gui.ban.status_runner_title"),
                    QuietManhuntMessages.s("quietmanhunt.gui.ban.status_waiting")));
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private static ItemStack item(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta  meta = item.getItemMeta();
        meta.setDisplayName(name);
        // Lore lines keep argument order, one line per string, and no lore arguments give an empty
        // list.
        meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack glass(Material mat) {
        ItemStack item = new ItemStack(mat);
        ItemMeta  meta = item.getItemMeta();
        // A single-space name replaces the pane's default item name.
        meta.setDisplayName(" ");
        item.setItemMeta(meta);
        return item;
    }
}
