/*
 * Walks a brand-new player through the first join: the server state starts with no jobs and the
 * first pick still pending, the sync reaches the client mirror with one slot, and ten ticks later
 * the mandatory job picker is open.
 */
package dev.pellavex.sympatheticjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pellavex.sympatheticjobs.client.ClientJobsState;
import dev.pellavex.sympatheticjobs.client.screen.JobSelectionScreen;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void aNewPlayerGetsTheStateSyncAndTheMandatoryFirstPick() {
        // Clears any screen left by earlier tests, so the final check sees only what this join
        // opens.
        Minecraft.getInstance().setScreen(null);
        ServerPlayer player = TestGame.join("Newcomer");

        JobsPlayerState state = JobsStateManager.get(player);
        assertTrue(state.ownedJobs().isEmpty());
        assertFalse(state.firstSelectionDone());
        // The state sync reached the client's mirror.
        assertTrue(ClientJobsState.enabled());
        assertTrue(ClientJobsState.state().needsInitialSelection());
        assertEquals(1, ClientJobsState.state().slotLimit());
        // The OpenSelection request raises the mandatory picker after the client's idle wait.
        TestGame.game().tick(10);
        assertInstanceOf(JobSelectionScreen.class, Minecraft.getInstance().screen);
    }
}
