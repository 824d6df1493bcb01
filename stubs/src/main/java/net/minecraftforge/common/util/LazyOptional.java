// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** A value served by a capability provider; empty once invalidated. */
public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final Supplier<? extends T> supplier;
    private T value;
    private boolean resolved;
    private boolean valid = true;
    private final List<Consumer<LazyOptional<T>>> listeners = new ArrayList<>();

    private LazyOptional(Supplier<? extends T> supplier) {
        this.supplier = supplier;
        if (supplier == null) valid = false;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public boolean isPresent() {
        return valid && get() != null;
    }

    private T get() {
        if (!valid) return null;
        if (!resolved) {
            // In this stub, a supplier that returns null leaves the optional empty. Forge's
            // LazyOptional throws an IllegalStateException instead.
            value = supplier.get();
            resolved = true;
        }
        return value;
    }

    public Optional<T> resolve() {
        return isPresent() ? Optional.of(get()) : Optional.empty();
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T current = valid ? get() : null;
        if (current != null) consumer.accept(current);
    }

    /**
     * Returns an Optional that is mapped at once. Forge's map returns a LazyOptional that applies
     * the mapper only when its value is asked for.
     */
    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        return resolve().map(mapper);
    }

    public T orElse(T other) {
        return resolve().orElse(other);
    }

    public void addListener(Consumer<LazyOptional<T>> listener) {
        if (valid) listeners.add(listener);
        else listener.accept(this);
    }

    public void invalidate() {
        if (!valid) return;
        valid = false;
        for (Consumer<LazyOptional<T>> listener : List.copyOf(listeners)) listener.accept(this);
    }
}
