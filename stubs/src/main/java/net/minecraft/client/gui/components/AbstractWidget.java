// Stand-in for Minecraft 1.21.1's AbstractWidget: a positioned, sized GUI element with a message, tooltip, active/visible flags and click handling.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public void setX(int x) { this.x = x; }

    public void setY(int y) { this.y = y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    public Tooltip getTooltip() { return tooltip; }

    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    public boolean isActive() { return visible && active; }

    public boolean isHovered() { return isHovered; }

    public boolean isHoveredOrFocused() { return isHovered || focused; }

    @Override
    public void setFocused(boolean focused) { this.focused = focused; }

    @Override
    public boolean isFocused() { return focused; }

    protected boolean within(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = within(mouseX, mouseY);
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    protected void defaultButtonNarrationText(NarrationElementOutput output) {
        // Minecraft also adds usage narration while the widget is active and hovered or focused,
        // but this stub adds only the title.
        output.add(NarratedElementType.TITLE, getMessage());
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) { return active && visible && within(mouseX, mouseY); }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Unlike Minecraft, no click sound plays before onClick.
        if (active && visible && button == 0 && within(mouseX, mouseY)) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public void onClick(double mouseX, double mouseY) {}

    /** Draws text inside the box, vertically centred and clipped to it. */
    public static void renderScrollingString(GuiGraphics graphics, Font font, Component text,
                                             int minX, int minY, int maxX, int maxY, int color) {
        // Minecraft centres text that fits and scrolls wider text sideways over time, while this
        // stub draws it left-aligned from minX and only clips it.
        int textY = (minY + maxY - font.lineHeight) / 2 + 1;
        graphics.enableScissor(minX, minY, maxX, maxY);
        graphics.drawString(font, text, minX, textY, color, true);
        graphics.disableScissor();
    }
}
