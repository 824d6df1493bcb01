/*
 * Sets up one Forge SimpleChannel named marypoppins:main and registers the mod's seven packet
 * types on it, each with its encode, decode and handle methods and the direction it travels.
 * register must run before any packet is sent. sendToPlayer sends a packet from the server to one
 * player, and sendToServer sends one from the client. Message ids follow the order of
 * registration, so both sides must register the same packets in the same order.
 */
package io.github.rennelix.marypoppins.common.network;

import io.github.rennelix.marypoppins.common.network.packet.MaryStatePacket;
import io.github.rennelix.marypoppins.common.network.packet.OnboardingChoicePacket;
import io.github.rennelix.marypoppins.common.network.packet.OpenOnboardingScreenPacket;
import io.github.rennelix.marypoppins.common.network.packet.OpenPictureBookPacket;
import io.github.rennelix.marypoppins.common.network.packet.OpenReframeScreenPacket;
import io.github.rennelix.marypoppins.common.network.packet.ReframePaintingPacket;
import io.github.rennelix.marypoppins.common.network.packet.RequestPictureBookPacket;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Client and server each accept only the exact string "3", so a peer with a different PROTOCOL
     * does not match. Change it whenever a packet's byte layout or the registration order changes.
     */
    private static final String PROTOCOL = "3";
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(ResourceLocation.fromNamespaceAndPath("marypoppins", "main"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals)
            .simpleChannel();
    /**
     * Next message id. It starts at 0 and rises by one per registration, so MaryStatePacket gets 0
     * and RequestPictureBookPacket gets 6.
     */
    private static int id;
    /**
     * Stops a second call to register, which would otherwise give the same packet classes new ids
     * starting at 7.
     */
    private static boolean registered;

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        // The order of these calls fixes each id. Moving or inserting a call shifts the id of
        // every later packet, so a peer built with the old order would disagree unless PROTOCOL
        // also changes.
        CHANNEL.registerMessage(id++, MaryStatePacket.class,
                MaryStatePacket::encode, MaryStatePacket::decode, MaryStatePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, OpenOnboardingScreenPacket.class,
                OpenOnboardingScreenPacket::encode, OpenOnboardingScreenPacket::decode,
                OpenOnboardingScreenPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, OnboardingChoicePacket.class,
                OnboardingChoicePacket::encode, OnboardingChoicePacket::decode,
                OnboardingChoicePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenReframeScreenPacket.class,
                OpenReframeScreenPacket::encode, OpenReframeScreenPacket::decode,
                OpenReframeScreenPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, ReframePaintingPacket.class,
                ReframePaintingPacket::encode, ReframePaintingPacket::decode,
                ReframePaintingPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, OpenPictureBookPacket.class,
                OpenPictureBookPacket::encode, OpenPictureBookPacket::decode,
                OpenPictureBookPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, RequestPictureBookPacket.class,
                RequestPictureBookPacket::encode, RequestPictureBookPacket::decode,
                RequestPictureBookPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    public static void sendToPlayer(ServerPlayer player, Object packet) {
        // PacketDistributor.PLAYER with this supplier targets only the given player's connection.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void sendToServer(Object packet) {
        // Meant for the client side and for the packets registered as PLAY_TO_SERVER.
        CHANNEL.sendToServer(packet);
    }

    private ModNetwork() {}
}
