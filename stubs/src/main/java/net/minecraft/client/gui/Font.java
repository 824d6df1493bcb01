// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** A fixed-width stand-in of the game font: every character is 6 pixels wide. */
public class Font {
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width */
    public int m_92895_(String text) {
        return text.length() * 6;
    }

    /** split: the text wrapped at spaces (and inside over-long words) into lines of at most maxWidth */
    public List<String> m_92923_(Component text, int maxWidth) {
        int max = Math.max(1, maxWidth / 6);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (joined.length() <= max) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) lines.add(line);
                for (line = word; line.length() > max; line = line.substring(max)) lines.add(line.substring(0, max));
            }
            lines.add(line);
        }
        return lines;
    }
}
