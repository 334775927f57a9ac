/*
 * Sends a single enabled flag as a custom payload, using a composite codec over its one boolean
 * field.
 */
package dev.pellavex.sympatheticjobs.common.network;

import dev.pellavex.sympatheticjobs.SympatheticJobs;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Carries whether the jobs runtime is enabled.
 */
public record RuntimeStatusPayload(boolean enabled) implements CustomPacketPayload
{
    public static final Type<RuntimeStatusPayload> TYPE = new Type<>(SympatheticJobs.id("runtime_status"));
    /**
     * composite writes and reads just that boolean, through the enabled accessor and the canonical
     * constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuntimeStatusPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, RuntimeStatusPayload::enabled, RuntimeStatusPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }
}
