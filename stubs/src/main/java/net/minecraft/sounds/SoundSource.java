// Stand-in for Minecraft 1.21.1's SoundSource: the sound categories the mod plays under.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, PLAYERS
}
