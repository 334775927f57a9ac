package dev.pellavex.sympatheticjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.client.ClientFriendMarkers;
import dev.pellavex.sympatheticjobs.client.screen.JobSelectionScreen;
import dev.pellavex.sympatheticjobs.client.screen.JobsMenuScreen;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The job screens driven as a player does: ticks, clicks, keys, and the payloads that come back. */
class ClientScreensTest {
    static Minecraft mc() {
        return Minecraft.getInstance();
    }

    /** The client leaves (its session state and markers clear) and joins as a new player. */
    static ServerPlayer fresh(String name) {
        mc().disconnect();
        mc().tick();
        return TestGame.join(name);
    }

    /** Nothing of a test's client is left for the next one: no screen, crosshair target, Shift or markers. */
    @AfterEach
    void leave() {
        reset();
    }

    static void reset() {
        mc().setScreen(null);
        mc().hitResult = null;
        mc().setShiftDown(false);
        ClientFriendMarkers.clear();
    }

    static void run(String command) {
        TestGame.game().run(command);
    }

    static AbstractWidget widget(String text) {
        return mc().screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("No widget '" + text + "' on " + mc().screen));
    }

    static AbstractWidget widget(JobId job) {
        return widget(job.displayName().getString());
    }

    static String words(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    static void click(AbstractWidget widget) {
        mc().click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    @Test
    void theFirstPickIsMandatoryAndConfirmGivesTheJobThenTheMenuKeyShowsIt() {
        ServerPlayer player = fresh("FirstPick8");
        // The menu key does nothing while the first pick is pending.
        mc().pressKey("key.sympatheticjobs.open_menu");
        TestGame.game().tick(10);
        JobSelectionScreen pick = assertInstanceOf(JobSelectionScreen.class, mc().screen);
        assertTrue(pick.isMandatory());
        mc().pressKey("key.keyboard.escape");
        assertSame(pick, mc().screen);

        AbstractWidget confirm = widget(words("screen.sympatheticjobs.lock_and_finish"));
        assertFalse(confirm.active);
        click(widget(JobId.LUMBERJACK));
        assertTrue(confirm.active);
        mc().renderToImage(1);
        click(confirm);

        JobsPlayerState state = JobsStateManager.get(player);
        assertEquals(List.of(JobId.LUMBERJACK), state.ownedJobs());
        assertTrue(state.firstSelectionDone());
        // The state sync came back and the mandatory screen returned to the game.
        assertNull(mc().screen);
        mc().pressKey("key.sympatheticjobs.open_menu");
        TestGame.game().tick(1);
        assertInstanceOf(JobsMenuScreen.class, mc().screen);
        mc().renderToImage(1);
        // Escape leaves the menu.
        mc().pressKey("key.keyboard.escape");
        assertNull(mc().screen);
    }

    @Test
    void theMenuTabsSetActiveAndTheOptionalPickUntilTheSlotsAreFull() {
        ServerPlayer player = fresh("Tabs8");
        run("/sympatheticjobs slots player set Tabs8 3");
        run("/sympatheticjobs job add Tabs8 miner");
        run("/sympatheticjobs job add Tabs8 farmer");
        JobsPlayerState state = JobsStateManager.get(player);
        assertEquals(JobId.MINER, state.activeJob());
        mc().pressKey("key.sympatheticjobs.open_menu");
        TestGame.game().tick(1);
        assertInstanceOf(JobsMenuScreen.class, mc().screen);
        AbstractWidget active = widget(words("screen.sympatheticjobs.active"));
        assertFalse(active.active);

        // A click on the rail's first row focuses it; Down moves to Farmer, Up back, Down again.
        AbstractWidget rail = widget(words("screen.sympatheticjobs.job_tabs"));
        mc().click(rail.getX() + 20, rail.getY() + 14);
        mc().keyPressed(InputConstants.KEY_DOWN);
        mc().keyPressed(InputConstants.KEY_UP);
        assertEquals(words("screen.sympatheticjobs.active"), active.getMessage().getString());
        mc().keyPressed(InputConstants.KEY_DOWN);
        assertEquals(words("screen.sympatheticjobs.set_active"), active.getMessage().getString());
        click(active);
        assertEquals(JobId.FARMER, state.activeJob());
        TestGame.game().tick(1);
        assertEquals(words("screen.sympatheticjobs.active"), active.getMessage().getString());
        mc().renderToImage(1);

        // The new-job button opens the optional pick; owned jobs are dimmed with their tooltip.
        click(widget(words("screen.sympatheticjobs.new_job_available", 1)));
        JobSelectionScreen pick = assertInstanceOf(JobSelectionScreen.class, mc().screen);
        assertFalse(pick.isMandatory());
        AbstractWidget miner = widget(JobId.MINER);
        assertFalse(miner.active);
        assertTrue(miner.getTooltip().getMessage().getString().contains(words("screen.sympatheticjobs.already_owned")));
        click(miner);
        assertFalse(widget(words("screen.sympatheticjobs.lock_and_finish")).active);
        // Escape on the optional pick goes back to the menu.
        mc().pressKey("key.keyboard.escape");
        assertInstanceOf(JobsMenuScreen.class, mc().screen);

        // Picking the last free slot closes the pick back to the menu, which then offers no new job.
        click(widget(words("screen.sympatheticjobs.new_job_available", 1)));
        click(widget(JobId.COOK));
        click(widget(words("screen.sympatheticjobs.lock_and_finish")));
        assertEquals(List.of(JobId.MINER, JobId.FARMER, JobId.COOK), state.ownedJobs());
        assertInstanceOf(JobsMenuScreen.class, mc().screen);
        assertTrue(mc().screen.children().stream().noneMatch(w -> w instanceof AbstractWidget a
                && a.getMessage().getString().equals(words("screen.sympatheticjobs.new_job_available", 0))));
        // With every slot full, a stray SelectJob is refused by the server.
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new dev.pellavex.sympatheticjobs.common.network.JobsPayloads.SelectJob(JobId.HUNTER));
        assertFalse(state.hasJob(JobId.HUNTER));
    }
}
