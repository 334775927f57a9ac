/*
 * Measures disabled time from successive samples, each carrying the current game time and enabled
 * flag. The gap before a sample is added when the previous sample was disabled. The last sample
 * time and flag are persisted, so a gap that spans a restart is still counted.
 */
package dev.pellavex.sympatheticjobs.common.runtime;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persisted count of game ticks spent with Jobs disabled, stored in the overworld's data storage.
 * Each sample adds the game-time gap since the previous sample if Jobs was disabled in between.
 */
public final class JobsPauseClock extends SavedData {
    public static final SavedData.Factory<JobsPauseClock> FACTORY =
            new SavedData.Factory<>(JobsPauseClock::new, JobsPauseClock::load, null);

    private long pausedTicks;
    /**
     * -1 means never sampled, so the first sample adds nothing.
     */
    private long sampledAt = -1L;
    private boolean wasEnabled = true;

    private static JobsPauseClock load(CompoundTag tag, HolderLookup.Provider registries) {
        JobsPauseClock clock = new JobsPauseClock();
        clock.pausedTicks = Math.max(0L, tag.getLong("paused_ticks"));
        clock.sampledAt = tag.contains("sampled_at") ? tag.getLong("sampled_at") : -1L;
        // A missing flag loads as enabled.
        clock.wasEnabled = !tag.contains("enabled") || tag.getBoolean("enabled");
        return clock;
    }

    public long sample(long now, boolean enabled) {
        now = Math.max(0L, now);
        // Skips the gap if time went backwards. Example: a disabled sample at 100 followed by a
        // sample at 160 adds 60.
        if (sampledAt >= 0L && !wasEnabled && now >= sampledAt)
            pausedTicks = delay(pausedTicks, now - sampledAt);
        // Marks the data dirty only when the sample time or flag changed.
        if (sampledAt != now || wasEnabled != enabled) {
            sampledAt = now;
            wasEnabled = enabled;
            setDirty();
        }
        return pausedTicks;
    }

    public long pausedTicks() { return pausedTicks; }

    /**
     * Saturates at Long.MAX_VALUE instead of overflowing. A non-positive tick count returns time
     * unchanged.
     */
    public static long delay(long time, long ticks) {
        return ticks <= 0L ? time : time > Long.MAX_VALUE - ticks ? Long.MAX_VALUE : time + ticks;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("paused_ticks", pausedTicks);
        tag.putLong("sampled_at", sampledAt);
        tag.putBoolean("enabled", wasEnabled);
        return tag;
    }
}
