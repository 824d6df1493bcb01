// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.simple.SimpleChannel;

/** Runs side-only code; the outer supplier keeps the side's classes unloaded on the other side. */
public final class DistExecutor {
    private DistExecutor() {
    }

    /** The stand-in runs both sides in one JVM: it is a CLIENT while the console has a local client. */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        Dist current = SimpleChannel.localClient.get() != null ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        if (current == dist) toRun.get().run();
    }
}
