/* Stand-in for the Bukkit API, which no registry here serves: only what Paragon Elevators and adventure-platform-bukkit call. */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;

/** The handlers of one event type; each event class keeps its own in a static field. */
public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<Registration> handlers = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) { ALL.add(this); }
    }

    public synchronized void register(Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlers.add(new Registration(listener, priority, executor, plugin, ignoreCancelled));
        handlers.sort(Comparator.comparing(registration -> registration.priority));
    }

    /** Runs the handlers by priority; a cancelled event skips those that ignore cancelled events. A handler's failure is logged. */
    public void call(Event event) {
        List<Registration> snapshot;
        synchronized (this) { snapshot = new ArrayList<>(handlers); }
        for (Registration handler : snapshot) {
            if (handler.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                handler.executor.execute(handler.listener, event);
            } catch (Throwable error) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), error);
            }
        }
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL) {
            for (HandlerList list : ALL) synchronized (list) { list.handlers.removeIf(registration -> registration.plugin == plugin); }
        }
    }

    private static final class Registration {
        private final Listener listener;
        private final EventPriority priority;
        private final EventExecutor executor;
        private final Plugin plugin;
        private final boolean ignoreCancelled;

        Registration(Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
            this.listener = listener; this.priority = priority; this.executor = executor; this.plugin = plugin; this.ignoreCancelled = ignoreCancelled;
        }
    }
}
