// Stand-in for Minecraft 1.21.1's Tiers: the vanilla tool tiers.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    WOOD, STONE, IRON, DIAMOND, GOLD, NETHERITE
}
