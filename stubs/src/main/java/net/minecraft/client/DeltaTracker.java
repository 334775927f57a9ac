// Stand-in for Minecraft 1.21.1's DeltaTracker: the frame's partial tick (always a whole tick here).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = partialTickCheck -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
