// Stand-in for Minecraft 1.21.1's NarratedElementType: the kinds of narration a widget reports.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE, USAGE
}
