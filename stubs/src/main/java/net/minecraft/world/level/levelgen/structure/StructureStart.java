// Stand-in for Minecraft 1.21.1's StructureStart: a placed structure; the stand-in world only has INVALID_START.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart();

    public boolean isValid() { return this != INVALID_START; }
}
