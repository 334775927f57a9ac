// Stand-in for Minecraft 1.21.1's ChatFormatting: the text colours the mod uses, with their RGB values.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED(0xAA0000), GOLD(0xFFAA00), GRAY(0xAAAAAA), GREEN(0x55FF55), AQUA(0x55FFFF), RED(0xFF5555),
    BLUE(0x5555FF), LIGHT_PURPLE(0xFF55FF), WHITE(0xFFFFFF);

    private final int color;

    ChatFormatting(int color) { this.color = color; }

    public Integer getColor() { return color; }
}
