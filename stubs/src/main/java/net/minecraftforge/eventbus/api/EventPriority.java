// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.eventbus.api;

/** Listener order on a bus: HIGHEST runs first. */
public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
