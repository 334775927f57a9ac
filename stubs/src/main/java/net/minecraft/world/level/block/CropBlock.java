// Stand-in for Minecraft 1.21.1's CropBlock: an aged crop; a random tick grows it one stage unless CropGrowEvent.Pre says no.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

public class CropBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;
    private final IntegerProperty age;

    public CropBlock() { this(AGE); }

    protected CropBlock(IntegerProperty age) {
        super(age);
        this.age = age;
    }

    public IntegerProperty getAgeProperty() { return age; }
    public int getMaxAge() { return age.getPossibleValues().stream().max(Integer::compareTo).orElse(0); }
    public int getAge(BlockState state) { return state.getValue(age); }
    public boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }
    public BlockState getStateForAge(int value) { return defaultBlockState().setValue(age, value); }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (isMaxAge(state)) return;
        CropGrowEvent.Pre event = NeoForge.EVENT_BUS.post(new CropGrowEvent.Pre(level, pos, state));
        if (event.getResult() == CropGrowEvent.Pre.Result.DO_NOT_GROW) return;
        // This stub grows the crop on every random tick, while Minecraft also needs light level 9
        // or more, rolls a chance from nearby farmland and posts CropGrowEvent.Post after growing.
        level.setBlock(pos, getStateForAge(getAge(state) + 1), UPDATE_CLIENTS);
    }
}
