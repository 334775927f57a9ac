// Stand-in for Minecraft 1.21.1's GameTestHelper: a test's level and origin, block placing and assertions.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() { return level; }
    public BlockPos absolutePos(BlockPos relative) { return origin.offset(relative); }

    public void setBlock(BlockPos relative, Block block) { level.setBlock(absolutePos(relative), block.defaultBlockState(), Block.UPDATE_ALL); }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos relative) {
        BlockEntity entity = level.getBlockEntity(absolutePos(relative));
        if (entity == null) throw new GameTestAssertException("Missing block entity at " + relative);
        return (T) entity;
    }

    public ServerPlayer makeMockServerPlayerInLevel() {
        return new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "test-mock-player"),
                ClientInformation.createDefault());
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    /**
     * Only sets a flag that nothing in this class reads, where Minecraft's succeed marks the
     * running test as passed.
     */
    public void succeed() { succeeded = true; }
}
