// Stand-in for Minecraft 1.21.1's ByteBufCodecs: the basic stream codecs over a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of((buffer, value) -> buffer.writeBoolean(value), ByteBuf::readBoolean);
}
