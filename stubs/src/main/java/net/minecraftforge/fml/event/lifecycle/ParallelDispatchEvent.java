// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;

/** A mod-bus setup event whose enqueued work the loader runs on the main thread once the event is dispatched. */
public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * Returns nothing here; Forge returns a CompletableFuture.
     */
    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    /** Runs the enqueued work in order (called by the loader). */
    public void runWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
