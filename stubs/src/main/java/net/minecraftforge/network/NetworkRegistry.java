// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.network;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

/** Knows the mods' network channels. */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    public static Collection<SimpleChannel> channels() {
        return CHANNELS.values();
    }

    public static final class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version;
        private Predicate<String> clientAccepted;
        private Predicate<String> serverAccepted;

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            this.version = version;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            clientAccepted = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            serverAccepted = accepted;
            return this;
        }

        /** Both sides here run this same build, so each side is offered its own version. */
        public SimpleChannel simpleChannel() {
            String offered = version.get();
            // Forge checks these predicates only against the other side's version while
            // connecting. Here, a predicate that rejects the channel's own version fails at build
            // time with IllegalStateException.
            if (!clientAccepted.test(offered) || !serverAccepted.test(offered)) {
                throw new IllegalStateException("Channel " + name + " refuses its own protocol version " + offered);
            }
            SimpleChannel channel = new SimpleChannel(name);
            if (CHANNELS.putIfAbsent(name, channel) != null) throw new IllegalArgumentException("Network channel " + name + " already registered");
            return channel;
        }
    }
}
