// Stand-in for the Paper API (not the real one): the stand-in server's event dispatcher, behind
// PluginManager.registerEvents and callEvent.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public final class EventBus {

    /** One handler method of one listener, as kept in the HandlerList of its event class. */
    public record Registration(Listener listener, Method method, EventPriority priority,
                               boolean ignoreCancelled, Plugin plugin) {

        /** The event type the method takes; events of other types in the same list are not passed. */
        public Class<?> eventType() {
            return method.getParameterTypes()[0];
        }
    }

    private EventBus() {
    }

    /**
     * Registers every public @EventHandler method of the listener that takes one Event subtype,
     * in the HandlerList returned by that type's static getHandlerList().
     */
    public static void register(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>();
        for (Method m : listener.getClass().getMethods()) {
            if (!m.isBridge() && !m.isSynthetic()) methods.add(m);
        }
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                warn(plugin, "@EventHandler " + describe(method) + " does not take exactly one event; skipped");
                continue;
            }
            HandlerList list = handlerListOf(params[0]);
            if (list == null) {
                warn(plugin, "@EventHandler " + describe(method) + ": " + params[0].getName()
                        + " has no static getHandlerList(); skipped");
                continue;
            }
            // The listener class may come from a plug-in's class loader and need not be public.
            method.setAccessible(true);
            list.register(new Registration(listener, method, annotation.priority(),
                    annotation.ignoreCancelled(), plugin));
        }
    }

    /**
     * Runs the event's handlers LOWEST..MONITOR (registration order within a priority) over a
     * snapshot, so handlers may register or unregister listeners meanwhile. Handlers with
     * ignoreCancelled are skipped once the event is cancelled. A handler that throws is logged
     * and the rest still run.
     */
    public static <T extends Event> T call(T event) {
        List<Registration> handlers = event.getHandlers().snapshot();
        for (Registration r : handlers) {
            if (!r.eventType().isInstance(event)) continue;
            if (r.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                r.method().invoke(r.listener(), event);
            } catch (InvocationTargetException e) {
                report(event, r, e.getCause());
            } catch (IllegalAccessException | RuntimeException e) {
                report(event, r, e);
            }
        }
        return event;
    }

    /** Removes every listener the plug-in registered (used when it is disabled). */
    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : HandlerList.allLists()) {
            list.unregisterIf(r -> r.plugin() == plugin);
        }
    }

    /** Clears every HandlerList (a fresh server in the same JVM starts with no handlers). */
    public static void reset() {
        for (HandlerList list : HandlerList.allLists()) {
            list.unregisterIf(r -> true);
        }
    }

    private static HandlerList handlerListOf(Class<?> eventType) {
        try {
            Method getter = eventType.getMethod("getHandlerList");
            if (!Modifier.isStatic(getter.getModifiers())) return null;
            getter.setAccessible(true);
            return (HandlerList) getter.invoke(null);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    private static void report(Event event, Registration r, Throwable error) {
        r.plugin().getLogger().log(java.util.logging.Level.SEVERE,
                "Could not pass event " + event.getEventName() + " to " + describe(r.method()), error);
    }

    private static void warn(Plugin plugin, String message) {
        if (plugin != null) {
            plugin.getLogger().warning(message);
        } else {
            System.err.println("[EventBus] " + message);
        }
    }

    private static String describe(Method method) {
        return method.getDeclaringClass().getName() + "." + method.getName();
    }
}
