// Stand-in for the Paper API (not the real one): the handlers registered for one event class.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import standin.EventBus;

public class HandlerList {

    // Every HandlerList created so far, for unregisterAll(Listener).
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    // In registration order; ordered by priority when a snapshot is taken.
    private final List<EventBus.Registration> registrations = new ArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    public synchronized void unregister(Listener listener) {
        registrations.removeIf(r -> r.listener() == listener);
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : ALL) {
            list.unregister(listener);
        }
    }

    // Used by the stand-in server (standin.EventBus).

    public synchronized void register(EventBus.Registration registration) {
        registrations.add(registration);
    }

    public synchronized void unregisterIf(Predicate<EventBus.Registration> filter) {
        registrations.removeIf(filter);
    }

    /** A copy ordered LOWEST..MONITOR, registration order kept within a priority. */
    public synchronized List<EventBus.Registration> snapshot() {
        List<EventBus.Registration> copy = new ArrayList<>(registrations);
        copy.sort(Comparator.comparing(EventBus.Registration::priority)); // stable sort
        return copy;
    }

    public static List<HandlerList> allLists() {
        return List.copyOf(ALL);
    }
}
