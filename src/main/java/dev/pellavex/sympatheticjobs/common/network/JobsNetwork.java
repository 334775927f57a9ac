/*
 * Registers the mod's payloads, all under protocol VERSION, once init has hooked register onto the
 * mod event bus. Client-bound payloads are handed to ClientPayloadHooks, whose static methods call
 * whatever consumer the client installed. Server-bound payloads go to ServerPayloadHandlers along
 * with the sending player. Every handler defers its work with enqueueWork rather than running in
 * the network callback. canSendTo is the check a server caller can make before sending a payload
 * to a player.
 */
package dev.pellavex.sympatheticjobs.common.network;

import dev.pellavex.sympatheticjobs.SympatheticJobs;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Networking plumbing: payload registration. */
public final class JobsNetwork {
    /** Payload protocol version. */
    private static final String VERSION = "3";

    private JobsNetwork() {}

    /** Server-side guard before sending a payload: the player must have a live connection
     *  that has the payload's channel. */
    public static boolean canSendTo(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // Each check dereferences the one before it, so the order matters, and any missing link
        // yields false. hasChannel then requires that this player's connection has the payload's
        // id, so a client without that channel is skipped.
        return player.connection != null
                && player.connection.getConnection() != null
                && player.connection.getConnection().channel() != null
                && NetworkRegistry.hasChannel(player.connection, type.id());
    }

    /**
     * This must be called on the mod event bus before RegisterPayloadHandlersEvent fires,
     * otherwise none of the payloads below are registered.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(JobsNetwork::register);
    }

    private static void register(RegisterPayloadHandlersEvent event) {
        // All payloads registered through this registrar share VERSION, which NeoForge compares
        // between the two sides of a connection.
        PayloadRegistrar r = event.registrar(VERSION);

        // client-bound
        r.playToClient(RuntimeStatusPayload.TYPE, RuntimeStatusPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientPayloadHooks.handleRuntimeStatus(p)));
        // enqueueWork runs the hook on the receiving side's main thread instead of the network
        // thread that decoded the payload.
        r.playToClient(JobsPayloads.StateSync.TYPE, JobsPayloads.StateSync.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientPayloadHooks.handleStateSync(p)));
        r.playToClient(JobsPayloads.CooldownSync.TYPE, JobsPayloads.CooldownSync.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientPayloadHooks.handleCooldownSync(p)));
        r.playToClient(JobsPayloads.OpenSelection.TYPE, JobsPayloads.OpenSelection.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientPayloadHooks.handleOpenSelection(p)));
        r.playToClient(FriendMarkerPayload.TYPE, FriendMarkerPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientPayloadHooks.handleFriendMarkers(p)));

        // server-bound
        r.playToServer(JobsPayloads.SelectJob.TYPE, JobsPayloads.SelectJob.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandlers.onSelectJob(ctx.player(), p)));
        r.playToServer(JobsPayloads.SetActiveJob.TYPE, JobsPayloads.SetActiveJob.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandlers.onSetActiveJob(ctx.player(), p)));
        // ActivateAbility and CookToggle pass only the sender to their handlers and ignore the
        // decoded payload's contents.
        r.playToServer(JobsPayloads.ActivateAbility.TYPE, JobsPayloads.ActivateAbility.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandlers.onActivateAbility(ctx.player())));
        r.playToServer(JobsPayloads.SelectFriend.TYPE, JobsPayloads.SelectFriend.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandlers.onSelectFriend(ctx.player(), p)));
        r.playToServer(JobsPayloads.CookToggle.TYPE, JobsPayloads.CookToggle.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ServerPayloadHandlers.onCookToggle(ctx.player())));
        SympatheticJobs.LOGGER.debug("Registered Sympathetic Jobs payloads (protocol {})", VERSION);
    }
}
