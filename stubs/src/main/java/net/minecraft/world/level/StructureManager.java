// Stand-in for Minecraft 1.21.1's StructureManager: finds structures at a position (the stand-in world has none).
package net.minecraft.world.level;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Structure> filter) { return StructureStart.INVALID_START; }
}
