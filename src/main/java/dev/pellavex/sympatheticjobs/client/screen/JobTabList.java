/*
 * Scrollable column of job rows, each ROW_HEIGHT tall, drawn with icon and name and coloured by
 * whether the job is usable, being viewed, or active. Mouse clicks and Up/Down keys go through
 * select, which ignores unusable jobs, moves the viewing highlight, scrolls the row into view and
 * calls onSelected. Rows are found by turning mouse Y into a content offset (adding the scroll
 * amount, removing padding) and dividing by ROW_HEIGHT. updateHoveredTooltip uses the same math
 * for locked-row tooltips; nothing in this class calls it, so the owner must pass it the mouse
 * position.
 */
package dev.pellavex.sympatheticjobs.client.screen;

import com.mojang.blaze3d.platform.InputConstants;
import dev.pellavex.sympatheticjobs.api.JobId;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractScrollWidget;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class JobTabList extends AbstractScrollWidget {
    private static final int ROW_HEIGHT = 22;

    private final Font font;
    private final List<JobId> jobs;
    /**
     * Read on every frame, so the active marker follows outside changes without a rebuild.
     */
    private final Supplier<JobId> activeJob;
    private final Consumer<JobId> onSelected;
    private final Predicate<JobId> usable;
    /**
     * May be null or absent from jobs; rendering, key handling and narration each handle that.
     */
    private JobId viewing;
    /**
     * Last locked job given a tooltip, kept so a Tooltip is only rebuilt when the hovered locked
     * row changes.
     */
    private JobId tooltipJob;

    JobTabList(
            int x,
            int y,
            int width,
            int height,
            Font font,
            List<JobId> jobs,
            JobId viewing,
            Supplier<JobId> activeJob,
            Predicate<JobId> usable,
            Consumer<JobId> onSelected) {
        super(x, y, width, height, Component.translatable("screen.sympatheticjobs.job_tabs"));
        this.font = Objects.requireNonNull(font, "font");
        this.jobs = List.copyOf(jobs);
        this.viewing = viewing;
        this.activeJob = Objects.requireNonNull(activeJob, "activeJob");
        this.onSelected = Objects.requireNonNull(onSelected, "onSelected");
        this.usable = Objects.requireNonNull(usable, "usable");
    }

    /**
     * Moves the highlight and scroll without checking usable or firing onSelected.
     */
    void setViewing(JobId job) {
        viewing = job;
        ensureVisible(job);
    }

    @Override
    protected int getInnerHeight() {
        // For example 5 jobs give 110 pixels plus top and bottom padding.
        return jobs.size() * ROW_HEIGHT + totalInnerPadding();
    }

    @Override
    protected double scrollRate() {
        return ROW_HEIGHT;
    }

    @Override
    protected void renderBackground(GuiGraphics graphics) {
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF171717);
        graphics.renderOutline(getX(), getY(), getWidth(), getHeight(), 0xFF9A9A9A);
    }

    @Override
    protected void renderContents(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int rowX = getX() + innerPadding();
        int rowWidth = Math.max(1, getWidth() - totalInnerPadding());
        int rowY = getY() + innerPadding();
        JobId active = activeJob.get();
        for (JobId job : jobs) {
            boolean unlocked = usable.test(job);
            // A locked row never gets the gold highlight, even if it is the one being viewed.
            boolean selected = unlocked && job == viewing;
            boolean isActive = job == active;
            // Priority is locked, then viewed, then active, then the plain row colour.
            int fill = !unlocked
                    ? 0xFF111111
                    : selected
                    ? 0xE04B4020
                    : isActive
                    ? 0xD0254530
                    : 0xC8282828;
            // Rows are drawn 2 pixels shorter than ROW_HEIGHT to leave a gap between them.
            graphics.fill(rowX, rowY, rowX + rowWidth, rowY + ROW_HEIGHT - 2, fill);
            graphics.renderOutline(rowX, rowY, rowWidth, ROW_HEIGHT - 2, selected
                    ? 0xFFFFB928
                    : isActive ? 0xFF67D98B : 0xFF666666);
            if (isActive) {
                graphics.fill(rowX + 1, rowY + 1, rowX + 3, rowY + ROW_HEIGHT - 3, 0xFF67D98B);
            }
            graphics.renderItem(JobIcons.iconFor(job), rowX + 4, rowY + 2);
            if (!unlocked) {
                // Darkens the 16x16 icon area of locked rows.
                graphics.fill(rowX + 4, rowY + 2, rowX + 20, rowY + 18, 0x99000000);
            }
            AbstractWidget.renderScrollingString(
                    graphics, font, job.displayName(), rowX + 23, rowY + 1, rowX + rowWidth - 2, rowY + ROW_HEIGHT - 3,
                    unlocked ? 0xFFFFFF : 0x777777);
            rowY += ROW_HEIGHT;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean inContent = withinContentAreaPoint(mouseX, mouseY);
        // super runs first so scrollbar clicks and drags still work; only its result is returned,
        // so a row click alone does not count as handled.
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        if (button == 0 && inContent) {
            // Example: getY() 100, scroll 44, padding 4, mouseY 130 gives 70, and 70 / 22 selects
            // index 3.
            int contentY = (int) Math.floor(mouseY - getY() + scrollAmount()) - innerPadding();
            // Required because integer division truncates toward zero, so a small negative offset
            // such as -10 would otherwise map to row 0.
            if (contentY >= 0) {
                int index = contentY / ROW_HEIGHT;
                if (index >= 0 && index < jobs.size()) {
                    select(jobs.get(index));
                }
            }
        }
        return handled;
    }

    @Override
    public boolean keyPressed(int keyId, int scanCode, int modifiers) {
        if ((keyId == InputConstants.KEY_UP || keyId == InputConstants.KEY_DOWN) && !jobs.isEmpty()) {
            // indexOf gives -1 for a null or missing viewing job, which is clamped to 0.
            int current = Math.max(0, jobs.indexOf(viewing));
            int direction = keyId == InputConstants.KEY_UP ? -1 : 1;
            // Walks from the neighbouring row, skipping unusable jobs. If none is found in that
            // direction, the key falls through to the scroll widget.
            for (int index = current + direction; index >= 0 && index < jobs.size(); index += direction) {
                if (usable.test(jobs.get(index))) {
                    select(jobs.get(index));
                    return true;
                }
            }
        }
        return super.keyPressed(keyId, scanCode, modifiers);
    }

    void updateHoveredTooltip(double mouseX, double mouseY) {
        JobId locked = null;
        if (withinContentAreaPoint(mouseX, mouseY)) {
            int contentY = (int) Math.floor(mouseY - getY() + scrollAmount()) - innerPadding();
            int index = contentY / ROW_HEIGHT;
            if (contentY >= 0 && index >= 0 && index < jobs.size() && !usable.test(jobs.get(index))) {
                locked = jobs.get(index);
            }
        }
        // Identity comparison of enum-like ids; passing null clears the tooltip once the pointer
        // leaves locked rows.
        if (tooltipJob != locked) {
            tooltipJob = locked;
            setTooltip(locked == null ? null : Tooltip.create(locked.displayName().copy()
                    .append("\n")
                    .append(Component.translatable("screen.sympatheticjobs.locked_job"))));
        }
    }

    private void select(JobId job) {
        if (!usable.test(job)) {
            return;
        }
        viewing = job;
        ensureVisible(job);
        onSelected.accept(job);
    }

    private void ensureVisible(JobId job) {
        int index = jobs.indexOf(job);
        if (index < 0) {
            return;
        }
        // Example: index 3, padding 4 gives top 70 and bottom 92. With a visible span of 52 at
        // scroll 0, bottom exceeds it, so the scroll becomes 92 - 52 = 40.
        int top = innerPadding() + index * ROW_HEIGHT;
        int bottom = top + ROW_HEIGHT;
        double visibleTop = scrollAmount();
        double visibleBottom = visibleTop + getHeight() - totalInnerPadding();
        if (top < visibleTop) {
            setScrollAmount(top);
        } else if (bottom > visibleBottom) {
            setScrollAmount(bottom - (getHeight() - totalInnerPadding()));
        }
    }

    @Override
    protected void renderDecorations(GuiGraphics graphics) {
        // The scrollbar track lies just right of the widget's width, so it is painted before the
        // base class draws the thumb.
        int scrollbarX = getX() + getWidth();
        graphics.fill(scrollbarX, getY(), scrollbarX + scrollbarWidth(), getY() + getHeight(), 0xFF101010);
        graphics.renderOutline(scrollbarX, getY(), scrollbarWidth(), getHeight(), 0xFF777777);
        super.renderDecorations(graphics);
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        // Narrates the viewed job, else the first job, else the widget's own title when the list
        // is empty.
        JobId narrated = viewing != null ? viewing : jobs.isEmpty() ? null : jobs.get(0);
        output.add(NarratedElementType.TITLE, narrated == null ? getMessage() : narrated.displayName());
        output.add(NarratedElementType.USAGE, Component.translatable("narration.selection.usage"));
    }
}
