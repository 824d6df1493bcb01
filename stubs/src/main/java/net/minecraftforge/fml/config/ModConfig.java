// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.fml.config;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

/** A config a mod registered: its kind, spec and owner. */
public record ModConfig(Type type, ForgeConfigSpec spec, String modId) {
    /**
     * Forge also has CLIENT and SERVER.
     */
    public enum Type { COMMON }

    /** e.g. "marypoppins-common.toml". */
    public String fileName() {
        return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }
}
