// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/** Reads back the readable text form written by the tags' toString(). */
public final class NbtText {
    private final String s;
    private int i;

    private NbtText(String s) {
        this.s = s;
    }

    public static CompoundTag parse(String text) {
        NbtText p = new NbtText(text);
        if (!(p.value() instanceof CompoundTag c)) throw p.error("expected a compound");
        p.skip();
        if (p.i < text.length()) throw p.error("trailing text");
        return c;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException(what + " at " + i + ": " + s.substring(Math.max(0, i - 20), Math.min(s.length(), i + 20)));
    }

    private char peek() {
        skip();
        if (i >= s.length()) throw error("unexpected end");
        return s.charAt(i);
    }

    private void skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private void expect(char c) {
        if (peek() != c) throw error("expected '" + c + "'");
        i++;
    }

    /** true and consumed when the next char is c */
    private boolean next(char c) {
        if (peek() != c) return false;
        i++;
        return true;
    }

    private String word() {
        char c = peek();
        if (c == '"' || c == '\'') {
            StringBuilder b = new StringBuilder();
            for (i++; i < s.length() && s.charAt(i) != c; i++) b.append(s.charAt(i) == '\\' ? s.charAt(++i) : s.charAt(i));
            if (i++ >= s.length()) throw error("unterminated string");
            return b.toString();
        }
        int start = i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "._+-".indexOf(s.charAt(i)) >= 0)) i++;
        if (start == i) throw error("expected a value");
        return s.substring(start, i);
    }

    private Tag value() {
        char c = peek();
        if (next('{')) {
            CompoundTag tag = new CompoundTag();
            if (next('}')) return tag;
            do {
                String key = word();
                expect(':');
                tag.m_128365_(key, value());
            } while (next(','));
            expect('}');
            return tag;
        }
        if (next('[')) {
            // Only int arrays are read here; "[B;" byte arrays and "[L;" long arrays, which the
            // game's text parser reads, fail here as malformed lists.
            if (s.startsWith("I;", i)) {
                i += 2;
                List<Integer> ints = new ArrayList<>();
                if (!next(']')) {
                    do ints.add(Integer.parseInt(word())); while (next(','));
                    expect(']');
                }
                return new IntArrayTag(ints.stream().mapToInt(Integer::intValue).toArray());
            }
            ListTag list = new ListTag();
            if (next(']')) return list;
            do list.add(value()); while (next(','));
            expect(']');
            return list;
        }
        String w = word();
        if (c == '"' || c == '\'') return StringTag.m_129297_(w);
        if (w.equals("true") || w.equals("false")) return new NumericTag(1, (byte) (w.equals("true") ? 1 : 0));
        try {
            if (w.matches("[-+]?\\d+")) return new NumericTag(3, Integer.parseInt(w));
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String n = w.substring(0, w.length() - 1);
            if (last == 'b' && n.matches("[-+]?\\d+")) return new NumericTag(1, Byte.parseByte(n));
            if (last == 's' && n.matches("[-+]?\\d+")) return new NumericTag(2, Short.parseShort(n));
            if (last == 'l' && n.matches("[-+]?\\d+")) return new NumericTag(4, Long.parseLong(n));
            if (last == 'f') return new NumericTag(5, Float.parseFloat(n));
            if (last == 'd') return new NumericTag(6, Double.parseDouble(n));
            if (w.matches("[-+]?(\\d+\\.\\d*|\\.\\d+)([eE][-+]?\\d+)?")) return new NumericTag(6, Double.parseDouble(w));
        } catch (NumberFormatException ignored) {
            // not a number: an unquoted string
        }
        return StringTag.m_129297_(w);
    }
}
