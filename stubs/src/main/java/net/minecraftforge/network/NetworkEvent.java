// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

/** Holds the context handed to a packet handler. */
public class NetworkEvent {
    /** Where a received packet came from; the sender is set only for server-bound packets. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the receiving side's main thread: here the caller's thread, at once. */
        public void enqueueWork(Runnable work) {
            // Forge returns a CompletableFuture from this; this stub returns nothing.
            work.run();
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
