// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.api.distmarker;

/** The physical side: a game client (which also runs its own server) or a dedicated server. */
public enum Dist { CLIENT, DEDICATED_SERVER }
