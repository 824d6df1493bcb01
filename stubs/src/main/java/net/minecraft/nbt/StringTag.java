// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    /** valueOf */
    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    public byte m_7060_() {
        return 8;
    }

    public StringTag m_6426_() {
        return this;
    }

    public String m_7916_() {
        return value;
    }

    /**
     * This always writes double quotes; the game's form may use single quotes instead.
     */
    public String toString() {
        return Tag.quote(value);
    }

    public boolean equals(Object o) {
        return o instanceof StringTag s && s.value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
