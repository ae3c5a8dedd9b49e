/*
 * Builds and opens the main Manhunt control panel as a fixed 54-slot chest view: runner heads on
 * the left, hunter heads on the right, a grey divider column between them, and add, timer, ranked,
 * auto-prepare and start buttons along the bottom two rows. open() reads the current teams and
 * settings from ManhuntManager each time it runs, so the panel is a snapshot and must be reopened
 * to show changes. All visible text comes from QuietManhuntMessages keys. The static getters
 * expose the slot layout to code outside this class.
 */
package com.bribetro.manhunt.gui;

import com.bribetro.manhunt.ManhuntManager;
import com.bribetro.manhunt.QuietManhuntMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ManhuntGUI {

    /**
     * Shared by the panel and any code that needs to recognise it by its title.
     */
    public static final String TITLE = ChatColor.DARK_RED + "⚔ Manhunt";

    /**
     * Columns 0 to 3 of rows 1 to 3, so at most 12 runners are shown; any further runners are not
     * drawn.
     */
    private static final int[] RUNNER_SLOTS = {9, 10, 11, 12, 18, 19, 20, 21, 27, 28, 29, 30};
    /**
     * Columns 5 to 8 of rows 1 to 3, mirroring the runner block across the divider column.
     */
    private static final int[] HUNTER_SLOTS = {14, 15, 16, 17, 23, 24, 25, 26, 32, 33, 34, 35};

    // Layout
    private static final int SLOT_RUNNER_LABEL = 2;
    private static final int SLOT_HUNTER_LABEL = 6;
    private static final int SLOT_ADD_RUNNER = 36;
    private static final int SLOT_ADD_HUNTER = 44;
    private static final int SLOT_TIMER = 45;
    private static final int SLOT_RANKED = 50;
    private static final int SLOT_AUTO_PREPARE = 52;
    private static final int SLOT_START = 53;

    public static void open(Player player, ManhuntManager manager) {
        Inventory inv = Bukkit.createInventory(null, 54, TITLE);

        // Divider column
        ItemStack sep = glass(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Column 4 of every row, so slots 4, 13, 22, 31, 40 and 49 form the divider.
        for (int row = 0; row < 6; row++) {
            inv.setItem(row * 9 + 4, sep);
        }

        // Section labels
        inv.setItem(SLOT_RUNNER_LABEL, item(Material.LIME_DYE,
                QuietManhuntMessages.s("quietmanhunt.gui.runners_label"),
                QuietManhuntMessages.s("quietmanhunt.gui.runners_count", QuietManhuntMessages.of("count", manager.getRunners().size()))));

        inv.setItem(SLOT_HUNTER_LABEL, item(Material.RED_DYE,
                QuietManhuntMessages.s("quietmanhunt.gui.hunters_label"),
                QuietManhuntMessages.s("quietmanhunt.gui.hunters_count", QuietManhuntMessages.of("count", manager.getHunters().size()))));

        // Headers spacing
        for (int col : new int[]{0, 1, 3}) {
            // With the label at 2 and the divider at 4, these fill the rest of the runner half of
            // row 0.
            inv.setItem(col, glass(Material.LIME_STAINED_GLASS_PANE, " "));
        }
        for (int col : new int[]{5, 7, 8}) {
            inv.setItem(col, glass(Material.RED_STAINED_GLASS_PANE, " "));
        }

        String skullLore = QuietManhuntMessages.s("quietmanhunt.gui.skull_lore");
        String emptySlot = QuietManhuntMessages.s("quietmanhunt.gui.slot_empty");

        // Runner heads
        List<UUID> runners = new ArrayList<>(manager.getRunners());
        // Fills every runner slot: filled slots take the i-th runner in the list's iteration
        // order, and the rest get an "empty" pane. For example, with 3 runners, slots 9, 10 and 11
        // get heads and the other 9 slots get panes.
        for (int i = 0; i < RUNNER_SLOTS.length; i++) {
            // Runners are copied to a list above so that they can be read by index here.
            inv.setItem(RUNNER_SLOTS[i], i < runners.size()
                    ? skull(runners.get(i), skullLore)
                    : glass(Material.LIME_STAINED_GLASS_PANE, emptySlot));
        }

        // Hunter heads
        List<UUID> hunters = new ArrayList<>(manager.getHunters());
        for (int i = 0; i < HUNTER_SLOTS.length; i++) {
            inv.setItem(HUNTER_SLOTS[i], i < hunters.size()
                    ? skull(hunters.get(i), skullLore)
                    : glass(Material.RED_STAINED_GLASS_PANE, emptySlot));
        }

        // Add buttons
        inv.setItem(SLOT_ADD_RUNNER, item(Material.LIME_CONCRETE,
                QuietManhuntMessages.s("quietmanhunt.gui.add_runner"),
                QuietManhuntMessages.s("quietmanhunt.gui.add_runner_lore")));

        inv.setItem(SLOT_ADD_HUNTER, item(Material.RED_CONCRETE,
                QuietManhuntMessages.s("quietmanhunt.gui.add_hunter"),
                QuietManhuntMessages.s("quietmanhunt.gui.add_hunter_lore")));

        // Row 4 separators
        for (int col : new int[]{1, 2, 3}) inv.setItem(36 + col, glass(Material.LIME_STAINED_GLASS_PANE, " "));
        // Row 4 is slots 36 to 44; together with the add buttons at 36 and 44 and the divider at
        // 40, these fill the whole row.
        for (int col : new int[]{5, 6, 7}) inv.setItem(36 + col, glass(Material.RED_STAINED_GLASS_PANE, " "));

        // Toggle buttons row
        String timerDisplay = manager.getTimerSeconds() > 0
                ? QuietManhuntMessages.s("quietmanhunt.gui.timer_value", QuietManhuntMessages.of("seconds", manager.getTimerSeconds()))
                : QuietManhuntMessages.s("quietmanhunt.gui.timer_none");
        inv.setItem(SLOT_TIMER, item(Material.CLOCK,
                QuietManhuntMessages.s("quietmanhunt.gui.timer"),
                QuietManhuntMessages.s("quietmanhunt.gui.timer_lore_time", QuietManhuntMessages.of("time", timerDisplay)),
                "",
                QuietManhuntMessages.s("quietmanhunt.gui.timer_lore_add"),
                QuietManhuntMessages.s("quietmanhunt.gui.timer_lore_reset")));

        boolean ranked = manager.isRankedMode();
        inv.setItem(SLOT_RANKED, item(
                Material.NETHER_STAR,
                ranked ? QuietManhuntMessages.s("quietmanhunt.gui.ranked_on") : QuietManhuntMessages.s("quietmanhunt.gui.ranked_off"),
                ranked ? QuietManhuntMessages.s("quietmanhunt.gui.ranked_on_lore") : QuietManhuntMessages.s("quietmanhunt.gui.ranked_off_lore"),
                "",
                QuietManhuntMessages.s("quietmanhunt.gui.ranked_toggle")));

        boolean autoPrepare = manager.isAutoPrepare();
        inv.setItem(SLOT_AUTO_PREPARE, item(
                Material.ENDER_PEARL,
                autoPrepare ? QuietManhuntMessages.s("quietmanhunt.gui.autoprepare_on") : QuietManhuntMessages.s("quietmanhunt.gui.autoprepare_off"),
                autoPrepare ? QuietManhuntMessages.s("quietmanhunt.gui.autoprepare_on_lore") : QuietManhuntMessages.s("quietmanhunt.gui.autoprepare_off_lore"),
                "",
                QuietManhuntMessages.s("quietmanhunt.gui.autoprepare_toggle")));

        // Start
        boolean ready = !manager.getRunners().isEmpty() && !manager.getHunters().isEmpty();
        inv.setItem(SLOT_START, item(
                ready ? Material.LIME_CONCRETE : Material.GRAY_CONCRETE,
                ready ? QuietManhuntMessages.s("quietmanhunt.gui.start_ready") : QuietManhuntMessages.s("quietmanhunt.gui.start_not_ready"),
                ready ? QuietManhuntMessages.s("quietmanhunt.gui.start_lore_ready") : QuietManhuntMessages.s("quietmanhunt.gui.start_lore_not_ready")
        ));

        // Fill remaining empty slots
        ItemStack fill = glass(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 54; i++) {
            // Relies on getItem returning null for a slot that was never set in this new
            // inventory.
            if (inv.getItem(i) == null) inv.setItem(i, fill);
        }

        player.openInventory(inv);
    }

    /**
     * The display name falls back to the first 8 characters of the UUID string, which is its first
     * hex group, when the server has no name on record for that player.
     */
    private static ItemStack skull(UUID uuid, String loreLine) {
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
        meta.setOwningPlayer(op);
        String name = op.getName() != null ? op.getName() : uuid.toString().substring(0, 8);
        meta.setDisplayName(ChatColor.WHITE + name);
        meta.setLore(List.of(loreLine));
        skull.setItemMeta(meta);
        return skull;
    }

    /**
     * The lore varargs become the item's lore lines in order, so passing "" adds a blank line.
     */
    private static ItemStack item(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Used for filler and placeholder panes; these get a name but no lore.
     */
    private static ItemStack glass(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Returns the internal array itself rather than a copy, so writing to it changes the layout
     * for every later open() call.
     */
    public static int[] getRunnerSlots()  { return RUNNER_SLOTS; }
    public static int[] getHunterSlots()  { return HUNTER_SLOTS; }
    public static int getSlotAddRunner()  { return SLOT_ADD_RUNNER; }
    public static int getSlotAddHunter()  { return SLOT_ADD_HUNTER; }
    public static int getSlotTimer()      { return SLOT_TIMER; }
    public static int getSlotRanked()     { return SLOT_RANKED; }
    public static int getSlotAutoPrepare() { return SLOT_AUTO_PREPARE; }
    public static int getSlotStart()      { return SLOT_START; }
}
