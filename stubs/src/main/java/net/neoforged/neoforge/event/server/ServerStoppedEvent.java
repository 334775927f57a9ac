// Stand-in for NeoForge 21.1's ServerStoppedEvent: posted when the server is stopped.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends net.neoforged.neoforge.event.server.ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) { super(server); }
}
