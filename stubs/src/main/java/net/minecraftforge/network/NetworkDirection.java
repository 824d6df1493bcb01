// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.network;

/** Which way a play packet travels. */
public enum NetworkDirection { PLAY_TO_CLIENT, PLAY_TO_SERVER }
