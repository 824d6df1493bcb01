// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.network.chat;

/** A chat text: literal or translatable; getString() gives the English text. */
public interface Component {
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key);
    }

    /** translatable with arguments for %s / %1$s */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
