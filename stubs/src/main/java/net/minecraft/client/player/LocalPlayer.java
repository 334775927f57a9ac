// Stand-in for Minecraft 1.21.1's LocalPlayer: the client's copy of the server player; takes position and open menu from it each client tick and keeps its own view rotation.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;
    private float yRot;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        syncFromServer();
    }

    public ServerPlayer serverPlayer() { return serverPlayer; }

    /** Copies the position and the open container (the own inventory maps to this player's inventory menu). */
    public void syncFromServer() {
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        containerMenu = serverPlayer.containerMenu == serverPlayer.inventoryMenu ? inventoryMenu : serverPlayer.containerMenu;
    }

    /** Yaw in degrees: 0 faces +Z, 90 faces -X. */
    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
}
