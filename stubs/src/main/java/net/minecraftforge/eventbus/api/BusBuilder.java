// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/** Builds the plain event bus the stand-in host uses for the Forge bus and each mod bus. */
public final class BusBuilder {
    private BusBuilder() {
    }

    public static IEventBus build() {
        return new Bus();
    }

    private record Listener(EventPriority priority, Class<?> type, boolean receiveCanceled, Consumer<Event> call, long order) {
    }

    private static final class Bus implements IEventBus {
        private final List<Listener> listeners = new ArrayList<>();
        private long order;

        @Override
        public void register(Object target) {
            Class<?> type = target instanceof Class<?> c ? c : target.getClass();
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                // Unlike Forge, which throws when a @SubscribeEvent method does not take exactly
                // one argument, this stub silently skips such a method.
                if (subscribe == null || method.getParameterCount() != 1) continue;
                boolean isStatic = Modifier.isStatic(method.getModifiers());
                if (isStatic != (target instanceof Class<?>)) continue;
                method.setAccessible(true);
                Object receiver = isStatic ? null : target;
                add(subscribe.priority(), method.getParameterTypes()[0], subscribe.receiveCanceled(), event -> {
                    try {
                        method.invoke(receiver, event);
                    } catch (ReflectiveOperationException e) {
                        Throwable cause = e.getCause() != null ? e.getCause() : e;
                        if (cause instanceof RuntimeException runtime) throw runtime;
                        if (cause instanceof Error error) throw error;
                        throw new IllegalStateException(cause);
                    }
                });
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(EventPriority priority, Class<T> type, Consumer<T> listener) {
            // Listeners added here never receive cancelled events; Forge offers addListener
            // overloads with a receiveCanceled flag, which this interface lacks.
            add(priority, type, false, event -> listener.accept((T) event));
        }

        private synchronized void add(EventPriority priority, Class<?> type, boolean receiveCanceled, Consumer<Event> call) {
            listeners.add(new Listener(priority, type, receiveCanceled, call, order++));
            listeners.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
        }

        @Override
        public boolean post(Event event) {
            List<Listener> snapshot;
            synchronized (this) {
                snapshot = List.copyOf(listeners);
            }
            for (Listener listener : snapshot) {
                if (!listener.type().isInstance(event)) continue;
                if (event.isCanceled() && !listener.receiveCanceled()) continue;
                listener.call().accept(event);
            }
            return event.isCanceled();
        }
    }
}
