// Stand-in for the Paper API (not the real one): base of every event.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }

    // The cancelled flag of the events that implement Cancellable.
    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
