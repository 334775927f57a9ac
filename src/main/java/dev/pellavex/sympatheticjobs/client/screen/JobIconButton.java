/*
 * Square job button whose press, selected and locked behaviour comes from callbacks supplied by
 * its owner, read fresh on every press and every frame. Rendering layers a background fill, an
 * outer outline, an optional inner highlight, the job's icon from JobIcons and, when locked, a
 * dark overlay.
 */
package dev.pellavex.sympatheticjobs.client.screen;

import dev.pellavex.sympatheticjobs.api.JobId;

import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;

/** Square button showing a job's item icon; locked jobs are dimmed and ignore presses. */
final class JobIconButton extends AbstractButton {
    private final JobId job;
    private final Runnable onPress;
    private final BooleanSupplier selected;
    private final BooleanSupplier locked;

    JobIconButton(int x, int y, int size, JobId job, Runnable onPress,
                  BooleanSupplier selected, BooleanSupplier locked) {
        // Null-checking inside the super call makes a null job fail with a named message before
        // displayName is called on it.
        super(x, y, size, size, Objects.requireNonNull(job, "job").displayName());
        this.job = job;
        this.onPress = Objects.requireNonNull(onPress, "onPress");
        this.selected = Objects.requireNonNull(selected, "selected");
        this.locked = Objects.requireNonNull(locked, "locked");
    }

    @Override
    public void onPress() {
        // A press does nothing while the widget is inactive or the locked supplier reports true.
        if (active && !locked.getAsBoolean()) onPress.run();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        boolean isLocked = locked.getAsBoolean();
        // A locked job never shows as selected, even when the selected supplier returns true.
        boolean chosen = !isLocked && selected.getAsBoolean();
        int fill = isLocked ? 0xFF111111
                : isHoveredOrFocused() && active ? 0xE0454545 : 0xDC252525;
        graphics.fill(x, y, x + getWidth(), y + getHeight(), fill);
        graphics.renderOutline(x, y, getWidth(), getHeight(),
                chosen ? 0xFFFFB928 : isLocked ? 0xFF444444 : 0xFF777777);
        // The inner outline is orange for the selected job, light grey on hover or focus, and
        // absent otherwise.
        if (chosen) {
            graphics.renderOutline(x + 1, y + 1, getWidth() - 2, getHeight() - 2, 0xFFFF7A18);
        } else if (!isLocked && active && isHoveredOrFocused()) {
            graphics.renderOutline(x + 1, y + 1, getWidth() - 2, getHeight() - 2, 0xFFE5E5E5);
        }
        // Centres the 16-pixel item icon; a 24-pixel button puts it 4 pixels in from each edge.
        int iconX = x + (getWidth() - 16) / 2;
        int iconY = y + (getHeight() - 16) / 2;
        graphics.renderItem(JobIcons.iconFor(job), iconX, iconY);
        if (isLocked) {
            // Semi-transparent black over the icon dims it, paired with a darker inset outline.
            graphics.fill(iconX, iconY, iconX + 16, iconY + 16, 0x99000000);
            graphics.renderOutline(x + 2, y + 2, getWidth() - 4, getHeight() - 4, 0xFF393939);
        }
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
