// Stand-in for NeoForge 21.1's ServerStartingEvent: posted when the server is starting.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends net.neoforged.neoforge.event.server.ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) { super(server); }
}
