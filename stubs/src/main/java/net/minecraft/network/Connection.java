// Stand-in for Minecraft 1.21.1's Connection: holds a netty EmbeddedChannel as the player's live channel.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

public class Connection {
    private final Channel channel = new EmbeddedChannel();

    public Channel channel() { return channel; }
}
