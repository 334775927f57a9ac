// Stand-in for Minecraft 1.21.1's AbstractScrollWidget: a widget with scrollable inner content, padding and a scrollbar at its right edge.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractScrollWidget extends AbstractWidget {
    private static final int PADDING = 4;
    private static final int SCROLLBAR_WIDTH = 8;
    private double scrollAmount;

    public AbstractScrollWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    protected abstract int getInnerHeight();

    protected abstract double scrollRate();

    protected abstract void renderContents(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    protected int innerPadding() { return PADDING; }

    protected int totalInnerPadding() { return innerPadding() * 2; }

    protected int scrollbarWidth() { return SCROLLBAR_WIDTH; }

    protected double scrollAmount() { return scrollAmount; }

    protected int getMaxScrollAmount() { return Math.max(0, getInnerHeight() - (getHeight() - 4)); }

    protected void setScrollAmount(double amount) { scrollAmount = Math.max(0, Math.min(amount, getMaxScrollAmount())); }

    protected boolean scrollbarVisible() { return getInnerHeight() > getHeight(); }

    protected boolean withinContentAreaPoint(double mouseX, double mouseY) {
        return mouseX >= getX() && mouseX < getX() + getWidth() && mouseY >= getY() && mouseY < getY() + getHeight();
    }

    private boolean onScrollbar(double mouseX, double mouseY) {
        int barX = getX() + getWidth();
        return scrollbarVisible() && mouseX >= barX && mouseX < barX + scrollbarWidth()
                && mouseY >= getY() && mouseY < getY() + getHeight();
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && (withinContentAreaPoint(mouseX, mouseY) || onScrollbar(mouseX, mouseY));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible) return false;
        // Unlike Minecraft, where a left click on the bar starts a drag that mouseDragged follows,
        // this stub has no dragging and reacts to any button here.
        if (onScrollbar(mouseX, mouseY)) {
            // A click on the track jumps the handle there.
            setScrollAmount((mouseY - getY()) / getHeight() * getMaxScrollAmount() * 1.0);
            return true;
        }
        return withinContentAreaPoint(mouseX, mouseY) && button == 0;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible) return false;
        setScrollAmount(scrollAmount - scrollY * scrollRate());
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_UP) {
            setScrollAmount(scrollAmount - scrollRate());
            return true;
        }
        if (keyCode == InputConstants.KEY_DOWN) {
            setScrollAmount(scrollAmount + scrollRate());
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics);
        graphics.enableScissor(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1);
        graphics.pose().pushPose();
        graphics.pose().translate(0.0, -scrollAmount, 0.0);
        renderContents(graphics, mouseX, (int) (mouseY + scrollAmount), partialTick);
        graphics.pose().popPose();
        graphics.disableScissor();
        renderDecorations(graphics);
    }

    protected void renderBackground(GuiGraphics graphics) {
        // Minecraft draws a text-field sprite border here, while this stub fills the box black and
        // outlines it in grey, or in white when focused.
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
        graphics.renderOutline(getX(), getY(), getWidth(), getHeight(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** Draws the scrollbar handle when the content is taller than the widget. */
    protected void renderDecorations(GuiGraphics graphics) {
        if (!scrollbarVisible()) return;
        int h = getHeight();
        int handle = Math.max(8, Math.min(h, h * h / Math.max(1, getInnerHeight())));
        int max = getMaxScrollAmount();
        int top = getY() + (max == 0 ? 0 : (int) (scrollAmount * (h - handle) / max));
        int barX = getX() + getWidth();
        graphics.fill(barX, top, barX + scrollbarWidth(), top + handle, 0xFF808080);
        graphics.fill(barX, top, barX + scrollbarWidth() - 1, top + handle - 1, 0xFFC0C0C0);
    }
}
