// Stand-in for Minecraft 1.21.1's ProfilerFiller: a profiler the stand-in never measures with (EMPTY does nothing).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};
}
