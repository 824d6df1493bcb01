// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Named typed values; getters give 0/""/empty when the key is absent or of another type. */
public class CompoundTag implements Tag {
    /**
     * This map keeps insertion order; the game's compound uses a HashMap, so its key order
     * differs.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte m_7060_() {
        return 10;
    }

    /** copy */
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    /** put */
    public Tag m_128365_(String key, Tag value) {
        // A null value is stored here; the game's put throws IllegalArgumentException on null.
        return tags.put(key, value);
    }

    /** get */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** isEmpty */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains with type id (99 = any number) */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.m_7060_() == type || type == 99 && t instanceof NumericTag);
    }

    /** remove */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** merge: nested compounds merge, other values are copied over */
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value() : 0;
    }

    /** putByte */
    public void m_128344_(String key, byte v) {
        tags.put(key, new NumericTag(1, v));
    }

    /** putBoolean, as a byte */
    public void m_128379_(String key, boolean v) {
        m_128344_(key, (byte) (v ? 1 : 0));
    }

    /** putInt */
    public void m_128405_(String key, int v) {
        tags.put(key, new NumericTag(3, v));
    }

    /** putLong */
    public void m_128356_(String key, long v) {
        tags.put(key, new NumericTag(4, v));
    }

    /** putFloat */
    public void m_128350_(String key, float v) {
        tags.put(key, new NumericTag(5, v));
    }

    /** putDouble */
    public void m_128347_(String key, double v) {
        tags.put(key, new NumericTag(6, v));
    }

    /** putString */
    public void m_128359_(String key, String v) {
        tags.put(key, StringTag.m_129297_(v));
    }

    /** putUUID, as four ints */
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.m_128648_().length == 4;
    }

    /** getUUID */
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("Expected UUID-Tag to be of length 4");
        int[] a = ((IntArrayTag) tags.get(key)).m_128648_();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** getByte */
    public byte m_128445_(String key) {
        return number(key).byteValue();
    }

    /** getBoolean */
    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    /** getInt */
    public int m_128451_(String key) {
        return number(key).intValue();
    }

    /** getLong */
    public long m_128454_(String key) {
        return number(key).longValue();
    }

    /** getFloat */
    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    /** getDouble */
    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    /** getString */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    /** getCompound: the stored compound (live), or a new empty one */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList: the stored list when its elements have the given type (or it is empty), else a new empty one */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_129722_() == type) ? l : new ListTag();
    }

    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    public int hashCode() {
        return tags.hashCode();
    }

    public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "")
                .append(k.matches("[A-Za-z0-9._+-]+") ? k : Tag.quote(k)).append(':').append(v));
        return b.append('}').toString();
    }
}
