// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.nbt;

/** A typed value; toString() gives the readable text form that NbtText.parse reads back. */
public interface Tag {
    /** type id: 1 byte 2 short 3 int 4 long 5 float 6 double 8 string 9 list 10 compound 11 int array */
    byte m_7060_();

    /** copy */
    Tag m_6426_();

    /** getAsString */
    default String m_7916_() {
        return toString();
    }

    static String quote(String s) {
        // Always double quotes here; the game may quote with ' instead.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
