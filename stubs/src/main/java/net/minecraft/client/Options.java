// Stand-in for Minecraft 1.21.1's Options: the client settings the host uses (hidden HUD, render distance, registered key mappings).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean hideGui;
    /** In chunks; entities within this many chunks of the client player count as loaded client-side. */
    public int renderDistance = 12;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
