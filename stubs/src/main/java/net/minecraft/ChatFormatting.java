// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft;

/** Text colours (only kept on components; the console prints plain text). */
public enum ChatFormatting {
    GRAY, GREEN, RED, YELLOW, GOLD
}
