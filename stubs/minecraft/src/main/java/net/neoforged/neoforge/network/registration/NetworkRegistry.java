// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the registered payloads; encodes each payload and decodes it on the other side.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    private NetworkRegistry() {
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toServer, boolean toClient) {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            boolean toServer, boolean toClient, String version) {
        if (PAYLOADS.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        PAYLOADS.put(type.id(), new Registration<>(codec, handler, toServer, toClient));
    }

    /** Whether the connection's two ends both registered this payload. */
    public static boolean hasChannel(ICommonPacketListener listener, ResourceLocation id) {
        return listener != null && listener.hasChannel(id);
    }

    /** Host: the ids of every registered payload. */
    public static Set<ResourceLocation> channels() {
        return Set.copyOf(PAYLOADS.keySet());
    }

    /** Host: the payload written by its codec; refused when it may not travel that way. */
    @SuppressWarnings("unchecked")
    public static byte[] encode(CustomPacketPayload payload, boolean toServer) {
        Registration<?> registration = PAYLOADS.get(payload.type().id());
        if (registration == null || (toServer ? !registration.toServer() : !registration.toClient())) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent "
                    + (toServer ? "to the server" : "to the client") + ": it is not registered that way");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(REGISTRIES);
        ((StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec()).encode(buffer, payload);
        return buffer.toByteArray();
    }

    /** Host: decodes the bytes with the payload's codec and runs its handler (on the receiving side's thread). */
    @SuppressWarnings("unchecked")
    public static void receive(ResourceLocation id, byte[] bytes, IPayloadContext context) {
        Registration<CustomPacketPayload> registration = (Registration<CustomPacketPayload>) PAYLOADS.get(id);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(bytes, REGISTRIES);
        CustomPacketPayload payload = registration.codec().decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " left " + buffer.readableBytes() + " bytes unread");
        }
        registration.handler().handle(payload, context);
    }
}
