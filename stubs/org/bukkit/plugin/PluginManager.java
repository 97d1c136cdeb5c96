/* Stand-in of the Paper API (org.bukkit), which no registry serves here: only the members SolleNia and the stand-in server use. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Holds the enabled plug-ins and passes events to their listeners.
 */
public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler info) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Class<?>, List<Handler>> handlers = new HashMap<>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /**
     * Registers each @EventHandler method of the listener for the event class it takes.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1) {
                List<Handler> list = handlers.computeIfAbsent(method.getParameterTypes()[0], type -> new ArrayList<>());
                list.add(new Handler(listener, method, info));
                list.sort(Comparator.comparing(handler -> handler.info().priority()));
            }
        }
    }

    /**
     * Passes the event to the handlers of its class in priority order. A handler that ignores
     * cancelled events is skipped once the event is cancelled; a handler that throws is reported
     * and the rest still run.
     */
    public void callEvent(Event event) {
        for (Handler handler : handlers.getOrDefault(event.getClass(), List.of())) {
            if (handler.info().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to "
                        + handler.listener().getClass().getSimpleName());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
