// Stand-in for the Paper server API: only what QuietManhunt calls.
package org.bukkit.event;

/** Every event here can be cancelled; the server reads the flag after all handlers ran. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
