// Stand-in for Minecraft 1.21.1's Tier: a tool material tier.
package net.minecraft.world.item;

public interface Tier {
}
