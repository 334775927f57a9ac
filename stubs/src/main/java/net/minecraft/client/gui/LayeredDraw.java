// Stand-in for Minecraft 1.21.1's LayeredDraw: an ordered list of named HUD layers drawn bottom to top.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.ResourceLocation;

public class LayeredDraw {
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }

    public record Entry(ResourceLocation id, Layer layer) {}

    private final List<Entry> layers = new ArrayList<>();

    public List<Entry> layers() { return layers; }

    public LayeredDraw add(ResourceLocation id, Layer layer) {
        layers.add(new Entry(id, layer));
        return this;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        // No per-layer depth offset here, unlike Minecraft, which shifts the pose each layer.
        for (Entry entry : List.copyOf(layers)) entry.layer().render(graphics, deltaTracker);
    }
}
