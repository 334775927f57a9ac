// Stand-in for Minecraft 1.21.1's RegistryFriendlyByteBuf: the FriendlyByteBuf that payload codecs read and write.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends net.minecraft.network.FriendlyByteBuf {
    public RegistryFriendlyByteBuf(io.netty.buffer.ByteBuf source) { super(source); }
}
