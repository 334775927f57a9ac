// Stand-in for NeoForge 21.1's NetworkRegistry: registered payloads and the loopback between one client and its server player.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class NetworkRegistry {
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, String version) { }

    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new LinkedHashMap<>();
    private static ServerPlayer serverPlayer;
    private static Player clientPlayer;

    static void register(Entry<?> entry) {
        PAYLOADS.put(entry.type().id(), entry);
    }

    public static boolean hasChannel(ServerGamePacketListenerImpl listener, ResourceLocation id) {
        return listener != null && PAYLOADS.containsKey(id);
    }

    /** For the start: the one connected player, as the server sees it and as its client sees itself. */
    public static void connect(ServerPlayer server, Player client) {
        serverPlayer = server;
        clientPlayer = client;
    }

    /** For the start: drops the connection (e.g. on logout or stop). */
    public static void disconnect() {
        serverPlayer = null;
        clientPlayer = null;
    }

    /** Sends a payload to the client of {@code target}; nothing happens for players without a client. */
    public static void sendToClient(ServerPlayer target, CustomPacketPayload payload) {
        if (target != null && target == serverPlayer && clientPlayer != null) deliver(payload, true, clientPlayer);
    }

    /** Sends a payload from the client to its server player. */
    public static void sendToServer(CustomPacketPayload payload) {
        if (serverPlayer != null) deliver(payload, false, serverPlayer);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toClient, Player receiver) {
        Entry<T> entry = (Entry<T>) PAYLOADS.get(payload.type().id());
        if (entry == null || entry.toClient() != toClient)
            throw new IllegalStateException("No " + (toClient ? "client" : "server") + "-bound payload registered for " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        T received;
        try {
            entry.codec().encode(buf, (T) payload);
            received = entry.codec().decode(buf);
            if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding");
        } catch (RuntimeException e) {
            System.err.println("[net] dropped payload " + payload.type().id() + ": " + e);
            return;
        } finally {
            buf.release();
        }
        entry.handler().handle(received, new IPayloadContext() {
            public Player player() { return receiver; }

            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
