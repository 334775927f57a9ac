/*
 * Makes farmers harvest in an area. Right-clicking a mature crop with a usable farmer job breaks
 * every mature crop in a square around it through the player's own game mode, replants each crop
 * where a seed could be kept back, and awards XP once for the whole batch. harvestAndReplant and
 * onDrops share state through the ACTIVE thread-local. While it is set for a position, the drop
 * event multiplies the drops and takes one replant item back out instead of awarding XP. Drops
 * from any other farmer break are multiplied and earn XP one crop at a time. onPlace records who
 * planted crops and saplings and gives planting XP.
 */
package dev.pellavex.sympatheticjobs.common.jobs.farmer;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobLevelTables;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.provenance.JobsBlockTags;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;
import dev.pellavex.sympatheticjobs.common.util.SquareArea;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "sympatheticjobs")
public final class FarmerHarvestHandler {
    /**
     * Passed to SquareArea.blocks as its limit argument alongside the radius.
     */
    private static final int MAX_POSITIONS = 128;

    private FarmerHarvestHandler() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!JobsRuntime.enabled()) return;

        if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        JobsPlayerState state = JobsStateManager.get(player);
        // The clicked block must itself be mature; otherwise the click is left to normal handling.
        if (!state.hasUsableJob(JobId.FARMER) || !CropSupport.isMature(level.getBlockState(event.getPos()))) return;

        int radius = JobValues.farmerHarvestRadius(state.progress(JobId.FARMER).level());
        List<BlockPos> targets = SquareArea.blocks(
                level,
                event.getPos(),
                radius,
                pos -> CropSupport.isMature(level.getBlockState(pos)),
                MAX_POSITIONS
        );

        // Only breaks that succeeded are counted, so vetoed breaks earn nothing.
        int harvested = 0;
        for (BlockPos pos : targets) {
            if (harvestAndReplant(level, player, pos)) harvested++;
        }

        // The click is cancelled only when something was harvested, so a click that breaks nothing
        // keeps its normal effect. Five crops broken give one award of 5 × FARMER_XP_PER_HARVEST.
        if (harvested > 0) {
            JobsStateManager.awardXp(player, JobId.FARMER, harvested * JobLevelTables.FARMER_XP_PER_HARVEST);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Returns true whenever the block broke, whether or not a replant item was found.
     */
    private static boolean harvestAndReplant(ServerLevel level, ServerPlayer player, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // State is read again at break time, because earlier breaks in the same loop may have
        // changed the world here.
        if (!CropSupport.isMature(state)) return false;

        Block crop = state.getBlock();
        HarvestContext context = new HarvestContext(player, pos, crop);

        // The break goes through the player's normal game mode, so other handlers can still veto it.
        // ACTIVE marks this break so onDrops reserves one replant item instead of awarding XP itself.
        ACTIVE.set(context);
        // The finally block clears ACTIVE even if destroyBlock throws, so a later drop event on
        // this thread is never mistaken for part of this area harvest.
        boolean broken;
        try {
            broken = player.gameMode.destroyBlock(pos);
        } finally {
            ACTIVE.remove();
        }
        if (!broken) return false;

        // reserved is set by onDrops during destroyBlock; when no replant item was found the crop
        // is not replanted.
        if (context.reserved) {
            // Replants at the default state, which for age-based crops is the youngest stage. A cocoa
            // pod keeps its facing, so it stays on its log.
            BlockState replant = crop.defaultBlockState();
            if (replant.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) replant = replant.setValue(
                    BlockStateProperties.HORIZONTAL_FACING, state.getValue(BlockStateProperties.HORIZONTAL_FACING));
            level.setBlock(pos, replant, Block.UPDATE_ALL);
            // The replanted crop is recorded as planted by this player, just as a hand-placed one
            // is in onPlace.
            BlockOwnership.markPlantedBy(level, pos, player);
        }
        return true;
    }

    @SubscribeEvent
    public static void onDrops(BlockDropsEvent event) {
        if (!JobsRuntime.enabled()) return;

        if (!(event.getLevel() instanceof ServerLevel)
                || !(event.getBreaker() instanceof ServerPlayer player)
                || player instanceof FakePlayer
                || !CropSupport.isMature(event.getState())) return;

        JobsPlayerState state = JobsStateManager.get(player);
        if (!state.hasUsableJob(JobId.FARMER)) return;

        int level = state.progress(JobId.FARMER).level();
        // Drops are multiplied before the replant item is taken, so the seed comes out of the
        // enlarged drops.
        multiplyDrops(event, JobValues.farmerDropMultiplier(level));

        HarvestContext context = ACTIVE.get();
        // Both the player and the position must match, so other drop events raised during this
        // break do not consume the context.
        boolean areaTransaction = context != null
                && context.player.equals(player.getUUID())
                && context.pos.equals(event.getPos());
        if (areaTransaction) {
            // Area harvests earn their XP in bulk in onRightClickBlock, so none is awarded here.
            context.reserved = reserveOne(event.getDrops(), context.crop);
        } else {
            // Manual harvest: no replant item is reserved, XP is awarded per crop here.
            JobsStateManager.awardXp(player, JobId.FARMER, JobLevelTables.FARMER_XP_PER_HARVEST);
        }
    }

    /**
     * Adds multiplier − 1 copies of every non-empty drop, each split into stacks of at most the
     * max stack size. With multiplier 3 and a drop of 5 wheat, two new entities of 5 are added,
     * for 15 in total.
     */
    private static void multiplyDrops(BlockDropsEvent event, int multiplier) {
        if (multiplier <= 1) return;

        // The snapshot is iterated and the new entities are appended only after the loop, so the
        // list is never changed while it is being read.
        List<ItemEntity> original = new ArrayList<>(event.getDrops());
        List<ItemEntity> additions = new ArrayList<>();
        for (ItemEntity entity : original) {
            ItemStack stack = entity.getItem();
            if (stack.isEmpty()) continue;

            for (int copy = 1; copy < multiplier; copy++) {
                int remaining = stack.getCount();
                while (remaining > 0) {
                    int count = Math.min(remaining, stack.getMaxStackSize());
                    additions.add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(),
                            stack.copyWithCount(count)));
                    remaining -= count;
                }
            }
        }
        event.getDrops().addAll(additions);
    }

    /**
     * Takes one item from the first drop that can replant the crop and removes that drop entirely
     * when it runs out; returns false when no drop matches.
     */
    private static boolean reserveOne(List<ItemEntity> drops, Block crop) {
        Item fallback = expectedSeed(crop);
        Iterator<ItemEntity> iterator = drops.iterator();
        while (iterator.hasNext()) {
            ItemEntity entity = iterator.next();
            ItemStack stack = entity.getItem();
            if (stack.isEmpty() || !canReplant(stack, crop, fallback)) continue;

            stack.shrink(1);
            if (stack.isEmpty()) {
                iterator.remove();
                entity.discard();
            }
            return true;
        }
        return false;
    }

    /**
     * A stack matches if its block item places this very crop, or if it is the fallback seed; with
     * an AIR fallback only the block-item match counts.
     */
    private static boolean canReplant(ItemStack stack, Block crop, Item fallback) {
        if (stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock() == crop) return true;
        return fallback != Items.AIR && stack.is(fallback);
    }

    private static Item expectedSeed(Block crop) {
        // Known vanilla crops first, then the block's own item, then seed names guessed from the registry id.
        if (crop == Blocks.WHEAT) return Items.WHEAT_SEEDS;
        if (crop == Blocks.CARROTS) return Items.CARROT;
        if (crop == Blocks.POTATOES) return Items.POTATO;
        if (crop == Blocks.BEETROOTS) return Items.BEETROOT_SEEDS;
        if (crop == Blocks.NETHER_WART) return Items.NETHER_WART;
        if (crop == Blocks.COCOA) return Items.COCOA_BEANS;
        if (crop == Blocks.TORCHFLOWER_CROP) return Items.TORCHFLOWER_SEEDS;
        if (crop == Blocks.PITCHER_CROP) return Items.PITCHER_POD;
        if (crop == Blocks.SWEET_BERRY_BUSH) return Items.SWEET_BERRIES;

        // Used when the block has its own item, for crops whose block item is the seed.
        Item direct = crop.asItem();
        if (direct != Items.AIR) return direct;

        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(crop);
        // A block "foo_crop" gives the base "foo", so "foo_seeds", "foo_seed" and "foo" are looked
        // up in the block's namespace, in that order.
        String base = blockId.getPath().replaceFirst("_(crop|plant)$", "");
        for (String path : List.of(base + "_seeds", base + "_seed", base)) {
            Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.fromNamespaceAndPath(
                    blockId.getNamespace(), path)).orElse(null);
            if (item != null && item != Items.AIR) return item;
        }
        // AIR means there is no fallback, and canReplant then relies on block items alone.
        return Items.AIR;
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Ownership is recorded for any real player who plants a crop or a sapling; the 5.0 XP
        // needs a crop and a usable farmer job.
        if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer
                || !(event.getLevel() instanceof ServerLevel level)) return;
        boolean crop = CropSupport.isCrop(event.getPlacedBlock());
        // Blocks that are neither crops nor lumberjack saplings are ignored.
        if (!crop && !event.getPlacedBlock().is(JobsBlockTags.LUMBERJACK_SAPLING)) return;

        BlockOwnership.markPlantedBy(level, event.getPos(), player);
        if (crop && JobsStateManager.get(player).hasUsableJob(JobId.FARMER)) {
            JobsStateManager.awardXp(player, JobId.FARMER, JobLevelTables.FARMER_XP_PER_PLANT);
        }
    }

    /**
     * Records one area break. The position is stored as an immutable copy so a mutable BlockPos
     * cannot change under it. reserved is written by onDrops and read by harvestAndReplant after
     * the break.
     */
    private static final class HarvestContext {
        private final UUID player;
        private final BlockPos pos;
        private final Block crop;
        private boolean reserved;

        private HarvestContext(ServerPlayer player, BlockPos pos, Block crop) {
            this.player = player.getUUID();
            this.pos = pos.immutable();
            this.crop = crop;
        }
    }

    /**
     * Thread-local, so only drop events raised on the same thread during destroyBlock can see the
     * context.
     */
    private static final ThreadLocal<HarvestContext> ACTIVE = new ThreadLocal<>();
}
