// Stand-in for Minecraft 1.21.1's ServerPlayerGameMode: breaks blocks for a server player (break event, removal, drops).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    // Posts BlockEvent.BreakEvent (cancel = not broken), sets air, then unless the player has infinite
    // materials posts BlockDropsEvent with the block's drops and adds them to the level (cancel = no drops).
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem().copy();
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        if (player.hasInfiniteMaterials()) return true;
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : Block.getDrops(state, level, pos, blockEntity, player, tool)) {
            drops.add(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
        BlockDropsEvent event = new BlockDropsEvent(level, pos, state, blockEntity, drops, player, tool);
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
            for (ItemEntity drop : event.getDrops()) level.addFreshEntity(drop);
        }
        return true;
    }
}
