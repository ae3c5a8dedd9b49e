/*
 * Runs a timed phase in which the hunter side and the runner side each ban one BanCategory, then
 * answers which materials are banned. startBanPhase clears state, rebuilds and opens the shared
 * BanPhaseGUI, and starts a once-per-second countdown that updates action bars, sounds and the
 * GUI. Each side can set its ban once, and never to the category the other side already holds.
 * When both bans are in, or the countdown runs out, finishBanPhase fills any missing ban at
 * random, closes the GUI, announces the results and runs the completion callback. reset cancels
 * the pending task and clears everything.
 */
package com.bribetro.manhunt.ban;

import com.bribetro.manhunt.ManhuntManager;
import com.bribetro.manhunt.QuietManhunt;
import com.bribetro.manhunt.QuietManhuntMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class BanManager {

    private boolean  banPhaseActive = false;
    private BanCategory hunterBan   = null;
    private BanCategory runnerBan   = null;
    /**
     * Seconds remaining, read again from the ban-phase-duration setting (default 45) at each start
     * and reset.
     */
    private int         timeLeft    = 45;
    /**
     * Holds either the repeating countdown or, once both bans are in, the delayed finish;
     * checkBothDone cancels the first before storing the second.
     */
    private BukkitTask  timerTask;
    /**
     * Run at the very end of finishBanPhase, after the results are announced; may be null.
     */
    private Runnable    onComplete;
    private ManhuntManager manhuntManager;

    public boolean     isBanPhaseActive() { return banPhaseActive; }
    public BanCategory getHunterBan()     { return hunterBan; }
    public BanCategory getRunnerBan()     { return runnerBan; }
    public int         getTimeLeft()      { return timeLeft; }

    // ── Start ──────────────────────────────────────────────────────────────

    public void startBanPhase(ManhuntManager manager, Runnable onComplete) {
        this.manhuntManager = manager;
        this.onComplete     = onComplete;
        this.hunterBan      = null;
        this.runnerBan      = null;
        this.timeLeft       = QuietManhunt.getInstance().getConfig().getInt("ban-phase-duration", 45);
        this.banPhaseActive = true;

        // Dropping the old inventory makes the next open build a fresh one, so earlier bans do not
        // carry over.
        BanPhaseGUI.resetShared();
        // Open shared GUI for everyone after 2 ticks
        Bukkit.getScheduler().runTaskLater(QuietManhunt.getInstance(), () -> {
            for (Player p : Bukkit.getOnlinePlayers())
                BanPhaseGUI.open(p, this, manager);
        }, 2L);

        Bukkit.broadcastMessage("§8[§fBribeTro§8] " + QuietManhuntMessages.s("quietmanhunt.ban.phase_start"));

        // First runs after 20 ticks and then every 20, so the first tick shows the duration minus
        // one, e.g. 45 becomes 44 one second after the start.
        timerTask = new BukkitRunnable() {
            @Override
            public void run() {
                timeLeft--;
                String bar = buildActionBar();
                Sound tickSound = timeLeft <= 10 ? Sound.BLOCK_NOTE_BLOCK_PLING : Sound.BLOCK_NOTE_BLOCK_HAT;
                // In the last ten seconds the pling rises 0.1 per second: 10 left gives pitch 1.0,
                // 5 gives 1.5 and 0 gives 2.0; before that a quieter hat plays at 0.8.
                float tickPitch = timeLeft <= 10 ? 1.0f + (10 - timeLeft) * 0.1f : 0.8f;
                float tickVol   = timeLeft <= 10 ? 0.9f : 0.4f;
                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.sendActionBar(bar);
                    p.playSound(p.getLocation(), tickSound, tickVol, tickPitch);
                }
                BanPhaseGUI.refreshAll(BanManager.this, manhuntManager);
                // A configured duration of 0 or less ends the phase on the first tick, since the
                // decrement has already reached zero or below; cancel stops this repeating task.
                if (timeLeft <= 0) { finishBanPhase(); cancel(); }
            }
        }.runTaskTimer(QuietManhunt.getInstance(), 20L, 20L);
    }

    // ── Ban submission ─────────────────────────────────────────────────────

    /** Returns false if the phase is inactive, the hunter ban is already set, or the category is the runner's ban. */
    public boolean submitHunterBan(BanCategory category) {
        if (!banPhaseActive || hunterBan != null) return false;
        // Keeps the two bans distinct, so both sides can never ban the same category.
        if (category == runnerBan) return false;
        hunterBan = category;
        // Announced to everyone in the server language, not per player.
        Bukkit.broadcastMessage("§8[§fBribeTro§8] " + QuietManhuntMessages.s("quietmanhunt.ban.hunter_banned", QuietManhuntMessages.of("category", category.getDisplayName())));
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.playSound(p.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.8f, 0.6f);
            p.playSound(p.getLocation(), Sound.ENTITY_WITHER_HURT, 1.0f, 1.0f);
        }
        BanPhaseGUI.refreshAll(this, manhuntManager);
        // Runs after the refresh, so viewers see the new ban before the end of the phase may be
        // scheduled.
        checkBothDone();
        return true;
    }

    /**
     * Mirrors submitHunterBan with the roles swapped and returns false in the same three cases.
     */
    public boolean submitRunnerBan(BanCategory category) {
        if (!banPhaseActive || runnerBan != null) return false;
        if (category == hunterBan) return false;
        runnerBan = category;
        Bukkit.broadcastMessage("§8[§fBribeTro§8] " + QuietManhuntMessages.s("quietmanhunt.ban.runner_banned", QuietManhuntMessages.of("category", category.getDisplayName())));
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.playSound(p.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.8f, 0.6f);
            p.playSound(p.getLocation(), Sound.ENTITY_WITHER_HURT, 1.0f, 1.0f);
        }
        BanPhaseGUI.refreshAll(this, manhuntManager);
        checkBothDone();
        return true;
    }

    private void checkBothDone() {
        if (hunterBan == null || runnerBan == null) return;
        // When both bans are in, the countdown stops and the phase ends 60 ticks (3 seconds)
        // later, in a task that reset() cancels like the countdown. banPhaseActive stays true until
        // then, but further submissions are refused because both bans are set.
        if (timerTask != null) timerTask.cancel();
        timerTask = Bukkit.getScheduler().runTaskLater(QuietManhunt.getInstance(), this::finishBanPhase, 60L);
    }

    // ── Finish ─────────────────────────────────────────────────────────────

    private void finishBanPhase() {
        // Works on a shuffled copy, so the first category the other side does not hold is a random
        // pick.
        List<BanCategory> all = new ArrayList<>(Arrays.asList(BanCategory.values()));
        Collections.shuffle(all);
        if (hunterBan == null) {
            // runnerBan may still be null here, in which case any category qualifies.
            for (BanCategory c : all) if (c != runnerBan) { hunterBan = c; break; }
            Bukkit.broadcastMessage("§8[§fBribeTro§8] " + QuietManhuntMessages.s("quietmanhunt.ban.hunter_random", QuietManhuntMessages.of("category", hunterBan.getDisplayName())));
        }
        if (runnerBan == null) {
            // Shuffled again for a separate random order; this pick skips hunterBan, which is
            // already set by now.
            Collections.shuffle(all);
            for (BanCategory c : all) if (c != hunterBan) { runnerBan = c; break; }
            Bukkit.broadcastMessage("§8[§fBribeTro§8] " + QuietManhuntMessages.s("quietmanhunt.ban.runner_random", QuietManhuntMessages.of("category", runnerBan.getDisplayName())));
        }
        // Cleared only after both bans are filled, so from this point every submission returns
        // false.
        banPhaseActive = false;

        for (Player p : Bukkit.getOnlinePlayers()) {
            // Only players whose open inventory has the ban GUI title are closed; anything else
            // they have open stays open.
            if (BanPhaseGUI.getTitle().equals(p.getOpenInventory().getTitle())) p.closeInventory();
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
        }

        Bukkit.broadcastMessage(QuietManhuntMessages.s("quietmanhunt.ban.separator"));
        Bukkit.broadcastMessage("§8[§fBribeTro§8] " + QuietManhuntMessages.s("quietmanhunt.ban.hunter_result", QuietManhuntMessages.of("category", hunterBan.getDisplayName())));
        Bukkit.broadcastMessage("§8[§fBribeTro§8] " + QuietManhuntMessages.s("quietmanhunt.ban.runner_result", QuietManhuntMessages.of("category", runnerBan.getDisplayName())));
        Bukkit.broadcastMessage(QuietManhuntMessages.s("quietmanhunt.ban.separator"));

        if (onComplete != null) onComplete.run();
    }

    // ── Query ──────────────────────────────────────────────────────────────

    public boolean isBanned(Material material) {
        // Returns false for every material before any ban is set; after finishBanPhase both sides
        // are set, so a match with either category counts.
        return (hunterBan != null && hunterBan.matches(material))
                || (runnerBan != null && runnerBan.matches(material));
    }

    public void reset() {
        // Cancels whichever task is pending, the countdown or the delayed finish, so a reset phase
        // never finishes or calls onComplete later.
        if (timerTask != null) timerTask.cancel();
        banPhaseActive = false;
        hunterBan      = null;
        runnerBan      = null;
        timeLeft       = QuietManhunt.getInstance().getConfig().getInt("ban-phase-duration", 45);
        BanPhaseGUI.resetShared();
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private String buildActionBar() {
        // Each side shows its category once it has banned and the waiting text until then; the
        // three values fill the {time}, {hunter} and {runner} placeholders.
        String hStr = hunterBan == null ? QuietManhuntMessages.s("quietmanhunt.ban.actionbar_waiting") : hunterBan.getDisplayName();
        String rStr = runnerBan == null ? QuietManhuntMessages.s("quietmanhunt.ban.actionbar_waiting") : runnerBan.getDisplayName();
        return QuietManhuntMessages.s("quietmanhunt.ban.actionbar", QuietManhuntMessages.of("time", timeLeft, "hunter", hStr, "runner", rStr));
    }
}
