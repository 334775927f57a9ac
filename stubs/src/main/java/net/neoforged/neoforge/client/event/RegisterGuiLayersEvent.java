// Stand-in for NeoForge 21.1's RegisterGuiLayersEvent: mod-bus event that places HUD layers among the client's ordered layers.
package net.neoforged.neoforge.client.event;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** Inserts the layer just above the layer named other. */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        List<LayeredDraw.Entry> layers = Minecraft.getInstance().guiLayers.layers();
        for (LayeredDraw.Entry entry : layers) {
            if (entry.id().equals(id)) throw new IllegalStateException("Layer already registered: " + id);
        }
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(other)) {
                layers.add(i + 1, new LayeredDraw.Entry(id, layer));
                return;
            }
        }
        throw new IllegalArgumentException("No layer named " + other);
    }
}
