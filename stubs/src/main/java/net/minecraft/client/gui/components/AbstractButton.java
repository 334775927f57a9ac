// Stand-in for Minecraft 1.21.1's AbstractButton: a widget that runs onPress() when clicked, drawn as a plain box with its message.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) { onPress(); }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        // Plain fills and outlines here, unlike Minecraft, which draws button sprites and scrolls
        // text too wide to fit.
        int fill = !active ? 0xFF2A2A2A : isHoveredOrFocused() ? 0xFF6A6A8A : 0xFF505050;
        graphics.fill(x, y, x + width, y + height, fill);
        graphics.renderOutline(x, y, width, height, active ? 0xFFA0A0A0 : 0xFF000000);
        Font font = Minecraft.getInstance().font;
        String text = getMessage().getString();
        int textX = x + Math.max(2, (width - font.width(text)) / 2);
        graphics.enableScissor(x + 1, y, x + width - 1, y + height);
        graphics.drawString(font, text, textX, y + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0, true);
        graphics.disableScissor();
    }
}
