// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private final String literal, key;
    private final Object[] args;
    public final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String literal, String key, Object... args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) {
        formats.add(format);
        return this;
    }

    public String getString() {
        if (literal != null) return literal;
        String text = Language.translate(key);
        Matcher m = ARG.matcher(text);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String rep = "%";
            if (m.group(2).equals("s")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An index out of range gives "" here, while the game shows the whole translated
                // text unformatted.
                Object a = i >= 0 && i < args.length ? args[i] : "";
                rep = a instanceof Component c ? c.getString() : String.valueOf(a);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(rep));
        }
        return m.appendTail(out).toString();
    }

    public String toString() {
        return getString();
    }
}
