// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class I18n {
    /** exists: the language has a text for key */
    public static boolean m_118936_(String key) {
        return !Language.translate(key).equals(key);
    }
}
