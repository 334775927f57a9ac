// Stand-in for Minecraft 1.21.1's Overlay: a full-window layer (like the loading overlay) above screens; none is ever shown here.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

public abstract class Overlay implements Renderable {
}
