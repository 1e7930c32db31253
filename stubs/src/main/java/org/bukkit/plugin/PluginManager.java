// Stand-in for the Paper API (stubs/): a plain replacement written from BotSystem's calls, not the real Paper.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Finds @EventHandler methods and calls them by priority, in registration order within one. */
public class PluginManager {
    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here; Paper also registers handlers declared non-public in
        // the listener's own class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, annotation));
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    public <T extends Event> T callEvent(T event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event) || !handler.plugin().isEnabled()) continue;
            if (handler.annotation().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException error) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + handler.plugin().getName(), error.getCause());
            } catch (IllegalAccessException error) {
                throw new IllegalStateException(error);
            }
        }
        return event;
    }

    /** Stand-in: drops a disabled plug-in's listeners. */
    public void unregister(Plugin plugin) { handlers.removeIf(handler -> handler.plugin() == plugin); }

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) { }
}
