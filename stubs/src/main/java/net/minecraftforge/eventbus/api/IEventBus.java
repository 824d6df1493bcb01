// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** An event bus: listeners by event class and priority. */
public interface IEventBus {
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, Class<T> type, Consumer<T> listener);

    /** Posts the event to its listeners; returns true when it ends cancelled. */
    boolean post(Event event);
}
