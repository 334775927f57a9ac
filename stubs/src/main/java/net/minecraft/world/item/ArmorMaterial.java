// Stand-in for Minecraft 1.21.1's ArmorMaterial: a registered armor material (the mod only reads its id).
package net.minecraft.world.item;

public record ArmorMaterial() {
}
