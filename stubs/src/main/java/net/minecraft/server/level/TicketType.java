// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.server.level;

import java.util.Comparator;

/** A kind of chunk ticket: a name and an order on its values. */
public class TicketType<T> {
    public final String name;
    public final Comparator<T> comparator;

    private TicketType(String name, Comparator<T> comparator) {
        this.name = name;
        this.comparator = comparator;
    }

    /** create */
    public static <T> TicketType<T> m_9462_(String name, Comparator<T> comparator) {
        return new TicketType<>(name, comparator);
    }

    @Override
    public String toString() {
        return name;
    }
}
