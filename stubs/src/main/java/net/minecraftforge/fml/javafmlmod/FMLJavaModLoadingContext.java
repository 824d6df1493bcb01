// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

/** Gives the mod being constructed its mod event bus. */
public final class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modBus;

    private FMLJavaModLoadingContext(IEventBus modBus) {
        this.modBus = modBus;
    }

    /** Called by the loader before it constructs a mod's main class; also starts a fresh ModLoadingContext. */
    public static void begin(IEventBus modBus) {
        ModLoadingContext.begin();
        current = new FMLJavaModLoadingContext(modBus);
    }

    public static FMLJavaModLoadingContext get() {
        if (current == null) throw new IllegalStateException("no mod is loading");
        return current;
    }

    public IEventBus getModEventBus() {
        return modBus;
    }
}
