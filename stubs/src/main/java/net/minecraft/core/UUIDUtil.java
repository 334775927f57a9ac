// Stand-in for Minecraft 1.21.1's UUIDUtil: UUID codecs (JSON string form; two longs on the wire).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    /**
     * This CODEC reads and writes the dashed string; Minecraft's CODEC uses a four-int array and
     * keeps the string form on STRING_CODEC.
     */
    public static final Codec<UUID> CODEC = Codec.STRING.comapFlatMap(UUIDUtil::read, UUID::toString);
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, uuid) -> {
                buf.writeLong(uuid.getMostSignificantBits());
                buf.writeLong(uuid.getLeastSignificantBits());
            },
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {}

    private static DataResult<UUID> read(String s) {
        try {
            return DataResult.success(UUID.fromString(s));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + s + ": " + e.getMessage());
        }
    }
}
