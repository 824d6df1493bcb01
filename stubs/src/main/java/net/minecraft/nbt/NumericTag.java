// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.nbt;

/** Byte (also booleans), short, int, long, float and double values, told apart by their type id. */
public class NumericTag implements Tag {
    private static final String SUFFIX = " bsILfd";
    private final byte id;
    private final Number value;

    /**
     * The game's NumericTag is abstract with a subclass per type; here one class holds the id.
     */
    public NumericTag(int id, Number value) {
        this.id = (byte) id;
        this.value = value;
    }

    public byte m_7060_() {
        return id;
    }

    public NumericTag m_6426_() {
        return this;
    }

    public Number value() {
        return value;
    }

    public String m_7916_() {
        return value.toString();
    }

    public String toString() {
        return value + (id == 3 ? "" : String.valueOf(SUFFIX.charAt(id)));
    }

    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.id == id && n.value.equals(value);
    }

    public int hashCode() {
        return value.hashCode() * 31 + id;
    }
}
