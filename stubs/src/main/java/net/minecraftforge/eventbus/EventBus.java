// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraftforge.eventbus;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * The type argument of a lambda listener is erased, so an event is offered to every listener; a ClassCastException
 * raised by the listener's own cast of its argument (top stack frame is the listener's bridge or, with the bridge
 * frame hidden, this bus's deliver method) means "not this listener's event type" and is remembered per class.
 */
public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, long order, Consumer<Event> consumer, Set<Class<?>> rejected) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicLong counter = new AtomicLong();

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        // Forge works out each listener's event type when it is added and only calls it with that
        // type; this stub records just the priority and order.
        listeners.add(new Listener(priority, counter.getAndIncrement(), (Consumer<Event>) consumer, ConcurrentHashMap.newKeySet()));
        listeners.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (event.isCanceled()) break;
            if (listener.rejected().contains(event.getClass())) continue;
            try {
                deliver(listener.consumer(), event);
            } catch (ClassCastException e) {
                if (!thrownByListenerCast(e, listener.consumer())) throw e;
                listener.rejected().add(event.getClass());
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    private static void deliver(Consumer<Event> consumer, Event event) {
        consumer.accept(event);
    }

    private static boolean thrownByListenerCast(ClassCastException e, Consumer<Event> consumer) {
        StackTraceElement[] trace = e.getStackTrace();
        // HotSpot throws a cast that fails often at one site without a trace (OmitStackTraceInFastThrow): the listener's cast.
        if (trace.length == 0) return true;
        StackTraceElement top = trace[0];
        if (top.getClassName().equals(consumer.getClass().getName())) return true;
        return top.getClassName().equals(EventBus.class.getName()) && top.getMethodName().equals("deliver");
    }
}
