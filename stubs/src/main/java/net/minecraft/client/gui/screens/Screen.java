// Stand-in for Minecraft 1.21.1's Screen: a full-window GUI holding widgets, dispatching clicks, scrolls and keys, drawn onto GuiGraphics.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Called when the screen is shown or resized: builds its widgets, then posts ScreenEvent.Init.Post. */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        focused = null;
        // NeoForge also posts ScreenEvent.Init.Pre before init(), and that event can cancel it,
        // but this stub posts only Init.Post.
        init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addEventWidget));
    }

    protected void init() {}

    protected void rebuildWidgets() {
        clearWidgets();
        focused = null;
        init();
    }

    public List<GuiEventListener> children() { return children; }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends Renderable> T addRenderableOnly(T renderable) {
        renderables.add(renderable);
        return renderable;
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    private void addEventWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) renderables.add(renderable);
        children.add(listener);
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable) renderables.remove(listener);
        children.remove(listener);
        if (focused == listener) focused = null;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public void tick() {}

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : List.copyOf(renderables)) renderable.render(graphics, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    /** Renders the screen, then the tooltip of the hovered widget at the pointer. */
    public void renderWithTooltip(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        render(graphics, mouseX, mouseY, partialTick);
        for (int i = renderables.size() - 1; i >= 0; i--) {
            // Unlike Minecraft, a keyboard-focused widget gets no tooltip here, and only the
            // last-added hovered widget's tooltip shows.
            if (renderables.get(i) instanceof AbstractWidget w && w.visible && w.isHovered() && w.getTooltip() != null) {
                renderTooltip(graphics, w.getTooltip().getMessage(), mouseX, mouseY);
                return;
            }
        }
    }

    private void renderTooltip(GuiGraphics graphics, Component text, int mouseX, int mouseY) {
        List<String> lines = Font.wrap(text.getString(), 170);
        if (lines.isEmpty()) return;
        int w = 0;
        for (String line : lines) w = Math.max(w, font.width(line));
        int h = lines.size() * 10 - 2;
        // Minecraft flips a tooltip that would overflow the right edge to the pointer's left,
        // while this stub slides it left against the edge.
        int x = Math.min(mouseX + 12, width - w - 4);
        int y = Math.max(4, Math.min(mouseY - 12, height - h - 4));
        graphics.fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        graphics.renderOutline(x - 3, y - 3, w + 6, h + 6, 0xFF5000FF);
        for (int i = 0; i < lines.size(); i++) graphics.drawString(font, lines.get(i), x, y + i * 10, 0xFFFFFF, true);
    }

    public GuiEventListener getFocused() { return focused; }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    @Override
    public void setFocused(boolean focused) {}

    @Override
    public boolean isFocused() { return true; }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children)) {
            // Minecraft offers the scroll only to the first child under the pointer, but here
            // later children under it get a turn if that one declines.
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Minecraft also moves focus with Tab and the arrow keys when the focused child ignores a
        // key, and this stub has no such navigation.
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() { minecraft.setScreen(null); }

    /** Called when another screen replaces this one or it is closed. */
    public void removed() {}

    public boolean isPauseScreen() { return true; }

    public static boolean hasShiftDown() { return Minecraft.getInstance().isShiftDown(); }
}
