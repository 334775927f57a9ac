/*
 * Classifies blocks as crops and reads or advances their growth stage through the first integer
 * property named age or growth. Tagged blocks without such a property count as crops but are
 * neither growable nor mature, and advanceStages leaves them unchanged.
 */
package dev.pellavex.sympatheticjobs.common.jobs.farmer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Shared crop compatibility: vanilla crop blocks plus the farmer crop tag. */
public final class CropSupport {
    /** Additional blocks treated as crops. */
    public static final TagKey<Block> FARMER_CROPS = TagKey.create(Registries.BLOCK,
        ResourceLocation.fromNamespaceAndPath("sympatheticjobs", "farmer_crop"));

    private CropSupport() {
    }

    /**
     * Returns the first matching property in the state's property order, or null when there is
     * none.
     */
    public static IntegerProperty ageProperty(BlockState state) {
        for (var property : state.getProperties()) {
            if (property instanceof IntegerProperty integer && ("age".equals(property.getName()) || "growth".equals(property.getName()))) {
                return integer;
            }
        }
        return null;
    }

    public static boolean isGrowableCrop(BlockState state) {
        if (!isCrop(state)) {
            return false;
        }
        IntegerProperty age = ageProperty(state);
        if (age == null) {
            return false; // unknown tagged block: cannot advance its stage safely
        }
        // The highest allowed value is the mature stage; for an age of 0 to 7, states 0 to 6 are
        // growable and 7 is not.
        int max = age.getPossibleValues().stream().max(Integer::compareTo).orElse(0);
        return state.getValue(age) < max;
    }

    /** Vanilla {@code CropBlock}s plus blocks in the farmer crop tag. */
    public static boolean isCrop(BlockState state) {
        return state.getBlock() instanceof CropBlock || state.is(FARMER_CROPS);
    }

    public static boolean isMature(BlockState state) {
        if (!isCrop(state)) {
            return false;
        }
        IntegerProperty age = ageProperty(state);
        if (age == null) {
            return false; // unknown stage: maturity cannot be proven
        }
        int max = age.getPossibleValues().stream().max(Integer::compareTo).orElse(0);
        return state.getValue(age) >= max;
    }

    /** Advances a supported crop's age integer without using random growth mechanics. */
    public static void advanceStages(ServerLevel level, BlockPos pos, BlockState state, int stages) {
        IntegerProperty age = ageProperty(state);
        if (age == null) {
            return;
        }
        int max = age.getPossibleValues().stream().max(Integer::compareTo).orElse(0);
        // Requests below 1 still advance one stage, and the result stops at the maximum: age 6 of
        // 7 plus 3 stages becomes 7. No crop check is made here, so callers pass a crop state.
        int next = Math.min(max, state.getValue(age) + Math.max(1, stages));
        // A state already at its maximum is not rewritten, so no block update is sent.
        if (next != state.getValue(age)) {
            level.setBlock(pos, state.setValue(age, next), Block.UPDATE_CLIENTS);
        }
    }
}
