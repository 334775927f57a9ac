// Stand-in for NeoForge 21.1's PlayerInteractEvent: a player interacts with the world (here: right-clicks a block).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public abstract class PlayerInteractEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    private final BlockPos pos;

    /**
     * hand is ignored here; NeoForge keeps it for getHand().
     */
    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    public BlockPos getPos() { return pos; }

    public Level getLevel() { return getEntity().level(); }

    public static class RightClickBlock extends PlayerInteractEvent implements net.neoforged.bus.api.ICancellableEvent {
        private InteractionResult cancellationResult = InteractionResult.PASS;

        /**
         * hitVec is ignored here; NeoForge returns it from getHitVec().
         */
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
            super(player, hand, pos);
        }

        public InteractionResult getCancellationResult() { return cancellationResult; }

        public void setCancellationResult(InteractionResult result) { this.cancellationResult = result; }
    }
}
