// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.eventbus.api;

/** Base of every bus event; a cancelled event skips the listeners that do not receive cancelled events. */
public class Event {
    private boolean canceled;

    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException("event is not cancelable: " + getClass().getName());
        canceled = cancel;
    }
}
