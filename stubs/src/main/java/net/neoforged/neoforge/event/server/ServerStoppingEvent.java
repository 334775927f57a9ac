// Stand-in for NeoForge 21.1's ServerStoppingEvent: posted when the server is stopping.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends net.neoforged.neoforge.event.server.ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) { super(server); }
}
