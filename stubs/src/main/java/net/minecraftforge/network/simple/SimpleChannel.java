// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A channel of indexed messages. Each send encodes the message (discriminator first), decodes it
 * with the registered decoder and hands it to the handler on the receiving side; a message going
 * against its registered direction is dropped unhandled.
 */
public class SimpleChannel {
    /** The player of the console's local client, or null when there is none (set by the console). */
    public static Supplier<ServerPlayer> localClient = () -> null;

    /** A message (as decoded) sent to a player with no local client, for the console to print. */
    public record Sent(ServerPlayer to, Object message) {
    }

    public final ResourceLocation name;
    public final List<Sent> sent = new ArrayList<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        if (byIndex.containsKey(index) || byType.containsKey(type)) throw new IllegalArgumentException("Message " + index + " / " + type.getName() + " already registered on " + name);
        Message<M> message = new Message<>(index, encoder, decoder, handler, direction);
        byIndex.put(index, message);
        byType.put(type, message);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players().get()) {
            // Forge queues the packet on each player's connection. Here delivery is synchronous:
            // the local client's handler runs before send returns, and a message for any other
            // player only goes into sent.
            if (player == localClient.get()) receive(encode(message), NetworkDirection.PLAY_TO_CLIENT, null);
            else sent.add(new Sent(player, decode(encode(message)).getValue()));
        }
    }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = localClient.get();
        if (sender == null) throw new IllegalStateException("stand-in: no local client to send from");
        // The server-side handler runs on the caller's thread before this returns, with the local
        // client's player as sender, instead of after a trip over a connection.
        receive(encode(message), NetworkDirection.PLAY_TO_SERVER, sender);
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.m_130130_(registered.index());
        registered.encoder().accept(message, buffer);
        return buffer;
    }

    private Map.Entry<Message<?>, Object> decode(FriendlyByteBuf buffer) {
        int index = buffer.m_130242_();
        Message<?> registered = byIndex.get(index);
        if (registered == null) throw new IllegalArgumentException("Unknown message index " + index + " on " + name);
        return Map.entry(registered, registered.decoder().apply(buffer));
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buffer, NetworkDirection direction, ServerPlayer sender) {
        Map.Entry<Message<?>, Object> decoded = decode(buffer);
        Message<M> registered = (Message<M>) decoded.getKey();
        if (registered.direction().isPresent() && registered.direction().get() != direction) return;
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        registered.handler().accept((M) decoded.getValue(), () -> context);
    }
}
