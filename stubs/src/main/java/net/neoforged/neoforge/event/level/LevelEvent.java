// Stand-in for NeoForge 21.1's LevelEvent: an event about one level.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;

public abstract class LevelEvent extends net.neoforged.bus.api.Event {
    private final Level level;

    protected LevelEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }
}
