// Stand-in for NeoForge 21.1's PlayerTickEvent: posted around a player's tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.player.Player;

public abstract class PlayerTickEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    protected PlayerTickEvent(Player player) { super(player); }

    public static class Post extends PlayerTickEvent {
        public Post(Player player) { super(player); }
    }
}
