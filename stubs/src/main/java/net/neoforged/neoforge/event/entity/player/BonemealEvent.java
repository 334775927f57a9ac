// Stand-in for NeoForge 21.1's BonemealEvent: bone meal is used on a block (cancel = no growth).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BonemealEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent implements net.neoforged.bus.api.ICancellableEvent {
    private final Level level;
    private final BlockPos pos;

    public BonemealEvent(Player player, Level level, BlockPos pos) {
        super(player);
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() { return level; }

    public BlockPos getPos() { return pos; }
}
