// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * set and remove throw UnsupportedOperationException here, while the game's ListTag supports both.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public Tag get(int i) {
        return list.get(i);
    }

    public int size() {
        return list.size();
    }

    public void add(int i, Tag t) {
        if (!list.isEmpty() && t.m_7060_() != m_129722_())
            throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + m_129722_());
        list.add(i, t);
    }

    /** getElementType (0 when empty) */
    public byte m_129722_() {
        return list.isEmpty() ? 0 : list.get(0).m_7060_();
    }

    /** getCompound: the element when it is a compound, else an empty one */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getString */
    public String m_128778_(int i) {
        // A non-string element gives "" here, while the game's ListTag gives that element's text
        // form.
        return i >= 0 && i < size() && get(i) instanceof StringTag s ? s.m_7916_() : "";
    }

    public byte m_7060_() {
        return 9;
    }

    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.m_6426_());
        return copy;
    }

    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (Tag t : list) b.append(b.length() > 1 ? "," : "").append(t);
        return b.append(']').toString();
    }
}
