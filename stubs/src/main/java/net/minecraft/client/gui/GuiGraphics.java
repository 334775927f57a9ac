// Stand-in for Minecraft 1.21.1's GuiGraphics: draws fills, outlines, plain monospace text and item squares with java.awt onto a BufferedImage.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Renders GUI calls with java.awt onto an ARGB image, each GUI unit drawn scale pixels wide, and
 * draws text in a monospaced AWT font at 6 units a character, unlike Minecraft, which draws
 * through the GPU with its own glyph font.
 */
public class GuiGraphics {
    private static final java.awt.Font TEXT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
    private static final java.awt.Font SMALL = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 5);

    private final int guiWidth;
    private final int guiHeight;
    private final int scale;
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    /** A GUI of guiWidth x guiHeight units drawn onto an image scale times larger. */
    public GuiGraphics(int guiWidth, int guiHeight, int scale) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.scale = scale;
        this.image = new BufferedImage(guiWidth * scale, guiHeight * scale, BufferedImage.TYPE_INT_ARGB);
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setComposite(AlphaComposite.SrcOver);
        g.setColor(Color.BLACK);
        // Starts from an all-black image, whereas in the game the GUI is drawn over the rendered
        // world.
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
    }

    public BufferedImage image() { return image; }

    public int guiWidth() { return guiWidth; }

    public int guiHeight() { return guiHeight; }

    public PoseStack pose() { return pose; }

    private void place() {
        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        t.translate(pose.offsetX(), pose.offsetY());
        g.setTransform(t);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        place();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        place();
        g.setPaint(new GradientPaint(0, y1, new Color(colorTop, true), 0, y2, new Color(colorBottom, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // The box follows the current pose translation, like everything else drawn.
        int dx = (int) Math.round(pose.offsetX());
        int dy = (int) Math.round(pose.offsetY());
        Rectangle r = new Rectangle((x1 + dx) * scale, (y1 + dy) * scale, Math.max(0, x2 - x1) * scale, Math.max(0, y2 - y1) * scale);
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        scissors.push(r);
        applyScissor();
    }

    public void disableScissor() {
        scissors.pop();
        applyScissor();
    }

    private void applyScissor() {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.isEmpty() ? null : scissors.peek());
    }

    /** Draws one line; a colour without alpha bits counts as opaque. Returns the x after the text. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (shadow) drawChars(text, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | (argb & 0xFF000000));
        drawChars(text, x, y, argb);
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        drawString(font, s, centerX - font.width(s) / 2, y, color, true);
    }

    private void drawChars(String text, int x, int y, int argb) {
        place();
        g.setFont(TEXT);
        g.setColor(new Color(argb, true));
        int cx = x;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            g.drawString(new String(Character.toChars(cp)), (float) cx, (float) (y + 7.5));
            cx += Font.CHAR_WIDTH;
            i += Character.charCount(cp);
        }
    }

    /** Draws an item as a 16x16 coloured square labelled with a short form of its id, plus the count above one. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String path = id == null ? "?" : id.getPath();
        int hue = path.hashCode();
        // This labelled square stands in for the item's model or sprite, which Minecraft's
        // renderItem draws.
        fill(x, y, x + 16, y + 16, 0xFF000000 | (hue & 0x7F7F7F) | 0x303030);
        renderOutline(x, y, 16, 16, 0xFFE0E0E0);
        String[] words = path.split("_");
        String label;
        if (words.length == 1) {
            label = path.length() > 3 ? path.substring(0, 3) : path;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < words.length && sb.length() < 3; i++) if (!words[i].isEmpty()) sb.append(words[i].charAt(0));
            label = sb.toString();
        }
        label = label.toUpperCase(java.util.Locale.ROOT);
        place();
        g.setFont(SMALL);
        g.setColor(Color.WHITE);
        int w = g.getFontMetrics().stringWidth(label);
        g.drawString(label, x + 8 - w / 2f, y + 10f);
        // Minecraft's renderItem draws no count; the game draws it in renderItemDecorations.
        if (stack.getCount() > 1) {
            String count = String.valueOf(stack.getCount());
            g.setColor(Color.YELLOW);
            g.drawString(count, x + 16 - g.getFontMetrics().stringWidth(count), y + 16f);
        }
    }
}
