// Stand-in for Minecraft 1.21.1's SaplingBlock: a sapling (no tree growth in the stand-in).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SaplingBlock extends Block {
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 1);

    public SaplingBlock() { super(STAGE); }
}
