package dev.pellavex.sympatheticjobs.client;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.client.screen.JobSelectionScreen;
import dev.pellavex.sympatheticjobs.client.screen.JobsMenuScreen;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;
import dev.pellavex.sympatheticjobs.common.network.RuntimeStatusPayload;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client-side mirror of the local player's job-data state, fed by the
 * {@link JobsPayloads.StateSync} / {@link JobsPayloads.CooldownSync} payloads. It
 * is cleared on session reset so a fresh session never shows the previous world's
 * state.
 */
public final class ClientJobsState {

    /** Whether the server has the Job system enabled. Defaults false until the server says otherwise. */
    private static volatile boolean enabled = false;

    /** Whether the jobs system is enabled by the server for this client's session. */
    public static boolean enabled() {
        return enabled;
    }

    /** Stores the server's "is the Job system on" flag. */
    public static void acceptRuntimeStatus(RuntimeStatusPayload payload) {
        // Every runtime-status payload overwrites the flag. A later true re-enables the system
        // without a reset.
        enabled = payload.enabled();
        if (!enabled) {
            // The system is off: drop any pending picker, forget cooldowns, and close
            // an open jobs screen so nothing jobs-related is reachable.
            SELECTION.reset();
            // Only the cooldowns are dropped. The state snapshot is kept, so it is still current
            // if the system comes back on.
            cooldowns = Map.of();
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.screen instanceof JobSelectionScreen
                    || minecraft.screen instanceof JobsMenuScreen) {
                minecraft.setScreen(null);
            }
        }
    }

    /**
     * Starts from a placeholder rather than null, so state() and the accessors never need a null
     * check.
     */
    private static volatile JobsPayloads.StateSync state = emptyState();
    private static volatile Map<String, Long> cooldowns = Map.of();

    /** Client-only picker state machine, the single mandatory-open authority. */
    private static final JobSelectionCoordinator SELECTION = new JobSelectionCoordinator();

    private ClientJobsState() {}

    private static JobsPayloads.StateSync emptyState() {
        // The active index of -1 and the empty job lists make activeJob() return null and level()
        // return 0 until the first sync.
        return new JobsPayloads.StateSync(List.of(), -1, List.of(), List.of(), List.of(), 1, false, false, false, true, List.of());
    }

    /** The current state mirror (never null; empty before the first sync). */
    public static JobsPayloads.StateSync state() {
        return state;
    }

    /** The current cooldown mirror. */
    public static Map<String, Long> cooldowns() {
        return cooldowns;
    }

    /** The active job, or {@code null} when none is chosen / after a reset. */
    public static JobId activeJob() {
        // The volatile field is read once, so the index and the list come from the same snapshot.
        JobsPayloads.StateSync current = state;
        int index = current.activeJob();
        // Covers -1 ("none") and also any index past the owned list.
        if (index < 0 || index >= current.ownedJobs().size()) {
            return null;
        }
        return current.ownedJobs().get(index);
    }

    /** The whole-number level of {@code job} (0 when the player does not own it). */
    public static int level(JobId job) {
        JobsPayloads.StateSync current = state;
        int index = current.ownedJobs().indexOf(job);
        // Assumes levels() is parallel to ownedJobs(), with the same index for the same job.
        return index < 0 ? 0 : current.levels().get(index);
    }

    /** Applies a fresh full-state snapshot and repaints an open selection screen. */
    public static void acceptStateSync(JobsPayloads.StateSync payload) {
        // Stored even while disabled, so the mirror is current when the server turns the system
        // back on.
        state = payload;
        // don't drive the mandatory prompt if the server said off.
        if (!enabled) {
            // the system is off: drop any pending open AND don't
            // acknowledge a selection finished or re-arm the prompt while it's off.
            SELECTION.reset();
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (!payload.needsInitialSelection()) {
            // A live state with a job chosen means the forced-open cycle is done.
            SELECTION.selectionCompleted();
        } else {
            // no job yet: ensure the mandatory picker is driven.
            SELECTION.ensureMandatoryRequest();
        }
        if (minecraft.screen instanceof JobSelectionScreen selection) {
            selection.acceptServerState(payload);
        }
    }

    /** Replaces the cooldown mirror with a fresh snapshot. */
    public static void acceptCooldownSync(JobsPayloads.CooldownSync payload) {
        // The copy decouples the mirror from the payload's map. Map.copyOf throws on null keys or
        // values.
        cooldowns = Map.copyOf(payload.remaining());
    }

    /** A server request to raise the selection screen. */
    public static void acceptOpenSelection(JobsPayloads.OpenSelection payload) {
        // drop the request while the system is off.
        if (enabled) {
            // Only records the request. The screen itself is opened from tickSelectionScreen once
            // the player is idle.
            SELECTION.request(payload.mandatory());
        }
    }

    /**
     * Advances the client selection coordinator once per tick and, when it returns
     * {@link JobSelectionCoordinator.Action#OPEN}, raises a fresh selection screen.
     * The coordinator is told whether a jobs screen is already open and whether the
     * player is idle (no screen, overlay or container menu open).
     */
    public static void tickSelectionScreen() {
        // the whole system is off: open no picker, ever. this is the
        // single client chokepoint, so even a stray OpenSelection can't raise the screen.
        if (!enabled) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        boolean ready = player != null && minecraft.level != null;
        boolean jobsScreenOpen = minecraft.screen instanceof JobSelectionScreen;
        // A containerMenu other than the inventory menu means a container is open, so the player
        // is not idle.
        boolean idle = ready && minecraft.screen == null && minecraft.getOverlay() == null
                && player.containerMenu == player.inventoryMenu;
        // Acknowledgement is gated on the live state, not just a received request.
        JobSelectionCoordinator.Action action = SELECTION.tick(!state.needsInitialSelection(), ready, jobsScreenOpen, idle);
        if (action == JobSelectionCoordinator.Action.OPEN) {
            // A fresh screen is built on every OPEN, carrying the coordinator's current mandatory
            // flag.
            minecraft.setScreen(new JobSelectionScreen(SELECTION.mandatory()));
        }
    }

    /** Clears all mirrored state and the selection request. */
    public static void resetSession() {
        // The flag defaults back to off, so nothing jobs-related shows until the next server
        // status arrives.
        enabled = false;
        state = emptyState();
        cooldowns = Map.of();
        SELECTION.reset();
    }
}
