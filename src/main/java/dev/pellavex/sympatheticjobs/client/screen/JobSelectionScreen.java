/*
 * Shows a grid of job icon buttons, a scrolling detail pane and a confirm button so the player can
 * fill a free job slot. Clicking an icon only records the choice locally. Confirm stores it as
 * pending, rebuilds the widgets so the icons and the confirm button go inactive, then sends a
 * SelectJob packet. acceptServerState must then be fed each new server state: once the pending job
 * shows up as owned, the pending and selected jobs are cleared, and the screen closes when no
 * slots remain or a mandatory first pick is done. Otherwise it rebuilds against the new state.
 */
package dev.pellavex.sympatheticjobs.client.screen;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.client.ClientJobsState;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** First-time and additional-slot profession chooser. */
public class JobSelectionScreen extends Screen {
    private static final int COLUMNS = 3;

    /**
     * When true, Escape is ignored and onClose does nothing, so the player cannot leave until the
     * server reports the first selection done.
     */
    private final boolean mandatory;
    /**
     * Locally highlighted choice; fields survive rebuildWidgets, so this persists across re-inits.
     */
    private JobId selected;
    /**
     * Non-null from confirm until a server state lists this job as owned; while set, every
     * selection input is ignored.
     */
    private JobId awaitingConfirmation;
    private JobsScreenLayout.Selection layout;
    private JobTextScrollWidget details;
    private Button confirmButton;

    public JobSelectionScreen(boolean mandatory) {
        super(Component.translatable("screen.sympatheticjobs.select_job"));
        this.mandatory = mandatory;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    @Override
    protected void init() {
        JobsPayloads.StateSync state = ClientJobsState.state();
        // Because selected outlives rebuilds, it is dropped here if the latest state no longer
        // allows it; otherwise confirm could be enabled for a job the server would reject.
        if (selected != null && !state.canSelectJob(selected)) {
            selected = null;
        }
        layout = JobsScreenLayout.selection(width, height);
        JobsScreenLayout.Rect grid = layout.grid();
        for (int i = 0; i < JobId.ALL.length; i++) {
            JobId job = JobId.ALL[i];
            // Row-major placement, for example index 4 with 3 columns gives col 1, row 1, so x =
            // grid.x() + (cell + cellGap).
            int col = i % COLUMNS;
            int row = i / COLUMNS;
            int x = grid.x() + col * (layout.cell() + layout.cellGap());
            int y = grid.y() + row * (layout.cell() + layout.cellGap());
            JobIconButton button = new JobIconButton(
                    x,
                    y,
                    layout.cell(),
                    job,
                    () -> select(job),
                    () -> selected == job,
                    () -> ClientJobsState.state().ownedJobs().contains(job));
            // Uses the state captured at the top of init for activation and tooltip, while the
            // button's own owned supplier reads live state on each call.
            boolean owned = state.ownedJobs().contains(job);
            // An icon is clickable only if the job is not owned, a slot is free and no
            // confirmation is pending.
            button.active = !owned && state.availableSlots() > 0 && awaitingConfirmation == null;
            button.setTooltip(Tooltip.create(owned
                    ? job.displayName().copy().append("\n").append(Component.translatable("screen.sympatheticjobs.already_owned"))
                    : job.displayName()));
            addRenderableWidget(button);
        }

        JobsScreenLayout.Rect detailRect = layout.details();
        details = addRenderableWidget(new JobTextScrollWidget(
                detailRect.x(), detailRect.y(), JobsScreenLayout.widgetWidth(detailRect), detailRect.height(), font, detailSections()));

        JobsScreenLayout.Rect confirm = layout.confirm();
        confirmButton = Button.builder(confirmLabel(), button -> confirm())
                .bounds(confirm.x(), confirm.y(), confirm.width(), confirm.height())
                .build();
        addRenderableWidget(confirmButton);
        // Re-derived on every init so a rebuild after confirm or a server sync leaves the button
        // in the right state.
        confirmButton.active = selected != null && awaitingConfirmation == null && state.canSelectJob(selected);
    }

    private void select(JobId job) {
        // Unlike init, this path does not rebuild widgets; it just refreshes the detail text and
        // enables confirm. The null checks cover calls made before init assigns these fields.
        if (awaitingConfirmation != null || !ClientJobsState.state().canSelectJob(job)) {
            return;
        }
        selected = job;
        if (details != null) {
            details.setSections(detailSections());
        }
        if (confirmButton != null) {
            confirmButton.active = true;
        }
    }

    private List<JobTextScrollWidget.Section> detailSections() {
        if (selected == null) {
            return List.of(new JobTextScrollWidget.Section(
                    Component.translatable("screen.sympatheticjobs.select_job"),
                    Component.translatable("screen.sympatheticjobs.select_job_prompt")));
        }
        return JobScreenContent.selection(selected);
    }

    private void confirm() {
        if (awaitingConfirmation != null || !ClientJobsState.state().canSelectJob(selected)) {
            return;
        }
        // Pending is set before rebuildWidgets so the re-run init disables every icon and the
        // label switches to the locking text before the packet goes out.
        awaitingConfirmation = selected;
        rebuildWidgets();
        PacketDistributor.sendToServer(new JobsPayloads.SelectJob(awaitingConfirmation));
    }

    private Component confirmLabel() {
        // Pending wins; otherwise more than one free slot, for example 2, picks lock_and_next, and
        // exactly one picks lock_and_finish.
        return Component.translatable(awaitingConfirmation != null
                ? "screen.sympatheticjobs.locking_selection"
                : ClientJobsState.state().availableSlots() > 1
                ? "screen.sympatheticjobs.lock_and_next"
                : "screen.sympatheticjobs.lock_and_finish");
    }

    public void acceptServerState(JobsPayloads.StateSync state) {
        // Only a state that actually grants the pending job clears the lock; any other sync keeps
        // input blocked.
        if (awaitingConfirmation != null && state.ownedJobs().contains(awaitingConfirmation)) {
            awaitingConfirmation = null;
            selected = null;
        }
        // && binds tighter than ||, so this closes when no slots remain, or when a mandatory
        // screen's first pick is done. The screen check keeps a late sync from navigating away
        // from whatever screen replaced this one.
        if (state.availableSlots() == 0 || mandatory && state.firstSelectionDone()) {
            if (minecraft != null && minecraft.screen == this) {
                minecraft.setScreen(mandatory ? null : new JobsMenuScreen());
            }
            return;
        }
        rebuildWidgets();
    }

    @Override
    public void onClose() {
        // A mandatory screen stays open, since no replacement screen is set.
        if (!mandatory && minecraft != null) {
            minecraft.setScreen(new JobsMenuScreen());
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0xFF17191E, 0xFF090A0D);
        JobsScreenLayout.Rect modal = layout.modal();
        graphics.fill(modal.x(), modal.y(), modal.right(), modal.bottom(), 0xFF101010);
        graphics.renderOutline(modal.x(), modal.y(), modal.width(), modal.height(), 0xFFB0B0B0);
        JobsScreenLayout.Rect left = layout.left();
        graphics.fill(left.x(), left.y(), left.right(), left.bottom(), 0xFF181818);
        graphics.renderOutline(left.x(), left.y(), left.width(), left.height(), 0xFF707070);
        // Step is owned count plus one over the slot limit, for example 1 owned with a limit of 3
        // reads step 2 of 3.
        graphics.drawCenteredString(
                font,
                Component.translatable("screen.sympatheticjobs.selection_step",
                        ClientJobsState.state().ownedJobs().size() + 1,
                        ClientJobsState.state().slotLimit()),
                modal.x() + modal.width() / 2,
                modal.y() + 5,
                0xFFFFFF);
        // Widgets are drawn after the panels so they layer above them.
        for (Renderable renderable : renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return !mandatory;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
