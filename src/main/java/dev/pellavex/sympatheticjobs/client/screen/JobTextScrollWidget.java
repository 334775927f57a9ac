/*
 * Scrollable read-only pane listing heading and body sections. setSections copies the list,
 * re-wraps every section to the inner width into cached lines, recomputes the content height and
 * scrolls back to the top. renderContents replays those cached lines with the same gap rules, so
 * rebuildLines and renderContents must stay in step or the scroll range will not match the text.
 * Narration joins every section into one spoken string.
 */
package dev.pellavex.sympatheticjobs.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractScrollWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

final class JobTextScrollWidget extends AbstractScrollWidget {
    private static final int HEADING_COLOR = 0xFFFF55;
    private static final int BODY_COLOR = 0xD0D0D0;
    private static final int SECTION_GAP = 7;
    private static final int HEADING_GAP = 2;

    private final Font font;
    private List<Section> sections = List.of();
    /**
     * Lines wrapped at the width current when setSections last ran; a later resize is not
     * re-wrapped here.
     */
    private List<WrappedSection> wrapped = List.of();
    private int innerHeight;

    JobTextScrollWidget(int x, int y, int width, int height, Font font, List<Section> sections) {
        super(x, y, width, height, Component.empty());
        this.font = Objects.requireNonNull(font, "font");
        setSections(sections);
    }

    void setSections(List<Section> sections) {
        // A null list is treated as empty; the copy protects against later changes by the caller.
        this.sections = sections == null ? List.of() : List.copyOf(sections);
        rebuildLines();
        // New content always starts at the top, even if the old scroll position would still be
        // valid.
        setScrollAmount(0);
    }

    private void rebuildLines() {
        int lineWidth = Math.max(1, getWidth() - totalInnerPadding());
        List<WrappedSection> next = new ArrayList<>(sections.size());
        int height = innerPadding();
        for (Section section : sections) {
            List<FormattedCharSequence> heading = font.split(section.heading(), lineWidth);
            List<FormattedCharSequence> body = font.split(section.body(), lineWidth);
            next.add(new WrappedSection(heading, body));
            height += heading.size() * font.lineHeight;
            // The heading gap is added only when a section has both heading and body lines,
            // matching renderContents.
            if (!heading.isEmpty() && !body.isEmpty()) {
                height += HEADING_GAP;
            }
            // Example: 1 heading line, 2 body lines, lineHeight 9 gives 9 + 2 + 18 + 7; the
            // trailing 7 is then removed below.
            height += body.size() * font.lineHeight + SECTION_GAP;
        }
        if (!next.isEmpty()) {
            height -= SECTION_GAP;
        }
        wrapped = List.copyOf(next);
        // Guarantees at least one line of height even with no sections, so the pane never
        // collapses.
        innerHeight = Math.max(font.lineHeight + totalInnerPadding(), height + innerPadding());
    }

    @Override
    protected int getInnerHeight() {
        return innerHeight;
    }

    @Override
    protected double scrollRate() {
        return font.lineHeight * 3.0D;
    }

    @Override
    protected void renderBackground(GuiGraphics graphics) {
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF171717);
        graphics.renderOutline(getX(), getY(), getWidth(), getHeight(), 0xFF9A9A9A);
    }

    @Override
    protected void renderContents(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX() + innerPadding();
        int y = getY() + innerPadding();
        for (WrappedSection section : wrapped) {
            for (FormattedCharSequence line : section.heading()) {
                graphics.drawString(font, line, x, y, HEADING_COLOR, false);
                y += font.lineHeight;
            }
            if (!section.heading().isEmpty() && !section.body().isEmpty()) {
                y += HEADING_GAP;
            }
            for (FormattedCharSequence line : section.body()) {
                graphics.drawString(font, line, x, y, BODY_COLOR, false);
                y += font.lineHeight;
            }
            // The gap is also added after the last section, but nothing is drawn there, so it does
            // not matter that the height calculation drops it.
            y += SECTION_GAP;
        }
    }

    @Override
    protected void renderDecorations(GuiGraphics graphics) {
        int scrollbarX = getX() + getWidth();
        graphics.fill(scrollbarX, getY(), scrollbarX + scrollbarWidth(), getY() + getHeight(), 0xFF101010);
        graphics.renderOutline(scrollbarX, getY(), scrollbarWidth(), getHeight(), 0xFF777777);
        // With no scrollbar, the empty track is filled grey.
        if (!scrollbarVisible()) {
            graphics.fill(scrollbarX + 2, getY() + 2, scrollbarX + scrollbarWidth() - 2,
                    getY() + getHeight() - 2, 0xFF444444);
        }
        super.renderDecorations(graphics);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        MutableComponent narration = Component.empty();
        for (Section section : sections) {
            // Separates sections with ". " only after something has been appended.
            if (!narration.getString().isEmpty()) {
                narration.append(". ");
            }
            narration.append(section.heading()).append(": ").append(section.body());
        }
        output.add(NarratedElementType.TITLE, narration);
        if (scrollbarVisible()) {
            output.add(NarratedElementType.USAGE, Component.translatable("narration.component_list.usage"));
        }
    }

    /**
     * Both parts are required to be non-null; an empty component is allowed and simply wraps to no
     * lines.
     */
    record Section(Component heading, Component body) {
        Section {
            Objects.requireNonNull(heading, "heading");
            Objects.requireNonNull(body, "body");
        }
    }

    private record WrappedSection(List<FormattedCharSequence> heading, List<FormattedCharSequence> body) {
    }
}
