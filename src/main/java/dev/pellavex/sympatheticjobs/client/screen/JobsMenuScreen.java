/*
 * Client screen that lists the player's owned jobs, shows one job's details and asks the server to
 * make it the active job. init reads ClientJobsState, settles which job is shown, asks
 * JobsScreenLayout for rectangles and builds the widgets, then records snapshots of owned, usable,
 * active and slot-limit values. tick compares the live state with those snapshots: it rebuilds
 * every widget when owned, usable or limit change, and only refreshes the Set Active button when
 * just the active job changed. Picking a tab goes through selectViewing, which swaps panel text in
 * place without a rebuild. render paints the frame and header by hand, then the widgets.
 */
package dev.pellavex.sympatheticjobs.client.screen;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.client.ClientJobsState;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Main "Jobs" screen: a master-detail view of the player's owned jobs with an
 * always-visible Description, Effects and Ability panel.
 */
public class JobsMenuScreen extends Screen {

    /**
     * Job whose details are shown, which can differ from the active job; null only when no usable
     * job exists.
     */
    private JobId viewing;
    private JobsScreenLayout.Menu layout;
    private JobTabList tabs;
    private Button setActiveButton;
    private JobTextScrollWidget description;
    private JobTextScrollWidget effects;
    private JobTextScrollWidget ability;
    /**
     * Snapshots written at the end of init and read by tick to detect state changes;
     * renderedActive is also advanced in tick without a rebuild.
     */
    private List<JobId> renderedOwned = List.of();
    private JobId renderedActive;
    private List<JobId> renderedUsable = List.of();
    private int renderedLimit;

    public JobsMenuScreen() {
        super(Component.translatable("screen.sympatheticjobs.jobs_menu"));
        // The screen opens on the active job; init replaces it if that job is not usable.
        this.viewing = ClientJobsState.activeJob();
    }

    @Override
    protected void init() {
        var state = ClientJobsState.state();
        List<JobId> owned = state.ownedJobs();
        // Must run before any widget is built, because the tab list and the three panels take
        // viewing as their starting content.
        normalizeViewing(owned);

        // With zero or one owned job there is no rail, so the content spans the full width and
        // tabs and setActiveButton stay null; selectViewing, updateActiveButton, tick and render
        // all check for that.
        boolean tabsVisible = owned.size() > 1;
        layout = JobsScreenLayout.menu(this.width, this.height, tabsVisible, state.availableSlots() > 0);

        if (tabsVisible) {
            JobsScreenLayout.Rect tabRegion = layout.tabs();
            // The tab list reads the active job and usability through lambdas on each use instead
            // of copies, and reports clicks to selectViewing.
            tabs = addRenderableWidget(new JobTabList(
                    tabRegion.x(), tabRegion.y(), JobsScreenLayout.widgetWidth(tabRegion), tabRegion.height(), font, owned, viewing, ClientJobsState::activeJob,
                    job -> ClientJobsState.state().isUsable(job), this::selectViewing));
            JobsScreenLayout.Rect active = layout.setActive();
            setActiveButton = addRenderableWidget(Button.builder(Component.empty(), button -> setActive())
                    .bounds(active.x(), active.y(), active.width(), active.height())
                    .build());
            // The button is built with an empty label, so this call supplies its text and enabled
            // state.
            updateActiveButton();
        } else {
            tabs = null;
            setActiveButton = null;
        }

        JobsScreenLayout.Rect descriptionRect = layout.description();
        // With nothing to view, the description panel shows a single "no jobs" section and the
        // other two panels are empty.
        description = addRenderableWidget(new JobTextScrollWidget(
                descriptionRect.x(), descriptionRect.y(), JobsScreenLayout.widgetWidth(descriptionRect), descriptionRect.height(), font,
                viewing == null ? noJobSections() : JobScreenContent.overview(viewing)));

        JobsScreenLayout.Rect effectsRect = layout.effects();
        effects = addRenderableWidget(new JobTextScrollWidget(
                effectsRect.x(), effectsRect.y(), JobsScreenLayout.widgetWidth(effectsRect), effectsRect.height(), font,
                viewing == null ? List.of() : JobScreenContent.effects(viewing)));

        JobsScreenLayout.Rect abilityRect = layout.ability();
        ability = addRenderableWidget(new JobTextScrollWidget(
                abilityRect.x(), abilityRect.y(), JobsScreenLayout.widgetWidth(abilityRect), abilityRect.height(), font,
                viewing == null ? List.of() : JobScreenContent.ability(viewing)));

        // When an extra slot is free, offer a one-click way to pick the new job.
        if (state.availableSlots() > 0) {
            JobsScreenLayout.Rect add = layout.addJob();
            addRenderableWidget(Button.builder(
                    Component.translatable("screen.sympatheticjobs.new_job_available", state.availableSlots()),
                    button -> {
                        // Re-checks the live slot count at click time, since the label only shows
                        // the count captured when init ran.
                        if (ClientJobsState.state().availableSlots() > 0 && minecraft != null) {
                            minecraft.setScreen(new JobSelectionScreen(false));
                        }
                    }).bounds(add.x(), add.y(), add.width(), add.height()).build());
        }

        // Taken after all widgets exist, so tick compares against exactly what this build shows.
        renderedUsable = List.copyOf(state.usableJobs());
        renderedLimit = state.slotLimit();
        renderedOwned = List.copyOf(owned);
        renderedActive = ClientJobsState.activeJob();
    }

    private static List<JobTextScrollWidget.Section> noJobSections() {
        return List.of(new JobTextScrollWidget.Section(
                Component.translatable("screen.sympatheticjobs.description"),
                Component.translatable("screen.sympatheticjobs.no_jobs")));
    }

    /**
     * Keeps viewing if it is still usable; otherwise falls back to the active job if usable, then
     * to the first usable job, then null. Example: viewing B became unusable and active A is
     * usable, so viewing becomes A.
     */
    private void normalizeViewing(List<JobId> owned) {
        if (viewing == null || !ClientJobsState.state().isUsable(viewing)) {
            JobId active = ClientJobsState.activeJob();
            viewing = active != null && ClientJobsState.state().isUsable(active)
                    ? active
                    : ClientJobsState.state().usableJobs().stream().findFirst().orElse(null);
        }
    }

    /**
     * Unusable jobs are ignored; otherwise the tab highlight, the three panels and the button are
     * all updated. Depends on init having created the panels first.
     */
    private void selectViewing(JobId job) {
        if (!ClientJobsState.state().isUsable(job)) {
            return;
        }
        viewing = job;
        if (tabs != null) {
            tabs.setViewing(job);
        }
        description.setSections(JobScreenContent.overview(job));
        effects.setSections(JobScreenContent.effects(job));
        ability.setSections(JobScreenContent.ability(job));
        updateActiveButton();
    }

    private void setActive() {
        // Only sends the request; the new active job arrives later through ClientJobsState and
        // tick then refreshes the button.
        if (ClientJobsState.state().isUsable(viewing) && viewing != ClientJobsState.activeJob()) {
            PacketDistributor.sendToServer(new JobsPayloads.SetActiveJob(viewing));
        }
    }

    private void updateActiveButton() {
        if (setActiveButton == null) {
            return;
        }
        // A null viewing counts as active, so the button shows the "active" label and stays
        // disabled.
        boolean isActive = viewing == null || viewing == ClientJobsState.activeJob();
        setActiveButton.setMessage(Component.translatable(
                isActive ? "screen.sympatheticjobs.active" : "screen.sympatheticjobs.set_active"));
        setActiveButton.active = !isActive && ClientJobsState.state().isUsable(viewing);
    }

    @Override
    public void tick() {
        // rebuildWidgets re-runs init, which refreshes every snapshot including renderedActive, so
        // the active-only check only needs to run when no rebuild happened.
        List<JobId> currentOwned = ClientJobsState.state().ownedJobs();
        JobId currentActive = ClientJobsState.activeJob();
        if (!currentOwned.equals(renderedOwned)
                || !ClientJobsState.state().usableJobs().equals(renderedUsable)
                || ClientJobsState.state().slotLimit() != renderedLimit) {
            normalizeViewing(currentOwned);
            rebuildWidgets();
        } else if (currentActive != renderedActive) {
            renderedActive = currentActive;
            updateActiveButton();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background, modal frame and header are painted first so the widgets drawn at the end sit
        // on top of them.
        graphics.fillGradient(0, 0, width, height, 0xFF17191E, 0xFF090A0D);
        JobsScreenLayout.Rect modal = layout.modal();
        graphics.fill(modal.x(), modal.y(), modal.right(), modal.bottom(), 0xFF101010);
        graphics.renderOutline(modal.x(), modal.y(), modal.width(), modal.height(), 0xFFB0B0B0);
        graphics.drawCenteredString(font, title, modal.x() + modal.width() / 2, modal.y() + 5, 0xFFFFFF);

        JobsScreenLayout.Rect header = layout.header();
        graphics.fill(header.x(), header.y(), header.right(), header.bottom(), 0xFF202020);
        graphics.renderOutline(header.x(), header.y(), header.width(), header.height(), 0xFF9A9A9A);
        if (viewing != null) {
            int iconY = header.y() + (header.height() - 16) / 2;
            graphics.renderItem(JobIcons.iconFor(viewing), header.x() + 6, iconY);
            int textTop = header.y() + (header.height() - font.lineHeight) / 2;
            // The header is split at its midpoint: the left half holds the 16px icon at x+6 and
            // the name from x+28, the right half holds level and XP, each scrolling within its own
            // bounds.
            int textRight = header.x() + header.width() / 2;
            // Split the header so a long content-defined title cannot paint over level/XP.
            AbstractWidget.renderScrollingString(graphics, font, viewing.displayName(),
                    header.x() + 28, textTop - 1, textRight - 3, textTop + font.lineHeight + 1, 0xFFFF55);
            AbstractWidget.renderScrollingString(graphics, font, progressLabel(viewing),
                    textRight + 3, textTop - 1, header.right() - 6, textTop + font.lineHeight + 1, 0xD0D0D0);
        } else {
            graphics.drawCenteredString(font, Component.translatable("screen.sympatheticjobs.no_jobs"),
                    header.x() + header.width() / 2, header.y() + (header.height() - font.lineHeight) / 2, 0xAAAAAA);
        }

        if (tabs != null) {
            // Hover state is refreshed before the widgets draw so the tooltip matches this frame's
            // mouse position.
            tabs.updateHoveredTooltip(mouseX, mouseY);
        }
        for (Renderable widget : renderables) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }

    }

    /**
     * Uses the job's position in ownedJobs to index the parallel levels, progress and
     * nextLevelCost lists. A missing level reads as 0; an unowned job or a short list gives a
     * plain level label; cost <= 0 means max level. Example: index 1, level 3, progress 12.5, cost
     * 40 gives arguments 3, "12.5", "40".
     */
    private static Component progressLabel(JobId job) {
        var state = ClientJobsState.state();
        int index = state.ownedJobs().indexOf(job);
        int level = index >= 0 && index < state.levels().size() ? state.levels().get(index) : 0;
        if (index < 0 || index >= state.progress().size() || index >= state.nextLevelCost().size()) {
            return Component.translatable("screen.sympatheticjobs.level", level);
        }
        double cost = state.nextLevelCost().get(index);
        if (cost <= 0) {
            return Component.translatable("screen.sympatheticjobs.header_max_level", level);
        }
        return Component.translatable("screen.sympatheticjobs.header_progress",
                level, formatXp(state.progress().get(index)), formatXp(cost));
    }

    /**
     * Non-finite or non-positive amounts show "0"; values within 0.001 of a whole number show as
     * integers (39.9996 gives "40"), others with one decimal (12.34 gives "12.3"). Locale.ROOT
     * keeps the decimal point as '.' in every locale.
     */
    private static String formatXp(double amount) {
        if (!Double.isFinite(amount) || amount <= 0) {
            return "0";
        }
        double rounded = Math.rint(amount);
        if (Math.abs(amount - rounded) < 0.001) {
            return Long.toString((long) rounded);
        }
        return String.format(Locale.ROOT, "%.1f", amount);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
