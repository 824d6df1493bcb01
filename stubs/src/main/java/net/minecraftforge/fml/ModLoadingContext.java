// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** The mod being loaded; keeps the configs it registers for the loader to load. */
public final class ModLoadingContext {
    private static ModLoadingContext current;
    private final List<ModConfig> configs = new ArrayList<>();
    private String modId;

    private ModLoadingContext() {
    }

    /** Starts a fresh context for the next mod (FMLJavaModLoadingContext.begin calls it). */
    public static void begin() {
        current = new ModLoadingContext();
    }

    public static ModLoadingContext get() {
        if (current == null) throw new IllegalStateException("no mod is loading");
        return current;
    }

    public void setActiveModId(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        if (modId == null) throw new IllegalStateException("no active mod id");
        configs.add(new ModConfig(type, spec, modId));
    }

    public List<ModConfig> configs() {
        return configs;
    }
}
