/*
 * Drives the client side of the jobs mod through the shared helpers of ClientScreensTest. Each
 * test joins a fresh player with fresh and sets its jobs with run commands. It then presses key
 * mappings, clicks widgets, renders frames or posts events, and checks the server-side
 * JobsPlayerState or the rendered image. Client config flags that a test switches off are switched
 * back on in finally blocks. The AfterEach hook calls ClientScreensTest.reset, so no screen,
 * crosshair target, Shift state or friend marker carries over to the next test.
 */
package dev.pellavex.sympatheticjobs;

import static dev.pellavex.sympatheticjobs.ClientScreensTest.click;
import static dev.pellavex.sympatheticjobs.ClientScreensTest.fresh;
import static dev.pellavex.sympatheticjobs.ClientScreensTest.mc;
import static dev.pellavex.sympatheticjobs.ClientScreensTest.run;
import static dev.pellavex.sympatheticjobs.ClientScreensTest.widget;
import static dev.pellavex.sympatheticjobs.ClientScreensTest.words;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.client.FriendOutlineHandler;
import dev.pellavex.sympatheticjobs.client.screen.JobsMenuScreen;
import dev.pellavex.sympatheticjobs.common.config.JobsClientConfig;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FoodQuality;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FoodQualityData;
import dev.pellavex.sympatheticjobs.common.network.FriendMarkerPayload;
import dev.pellavex.sympatheticjobs.common.network.RuntimeStatusPayload;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The job keys, the cook button, the friend markers and outline, the food tooltip and the config screen. */
class ClientKeysAndHudTest {
    @AfterEach
    void leave() {
        // Uses the same cleanup as ClientScreensTest, so both classes leave the client in the same
        // state.
        ClientScreensTest.reset();
    }

    /**
     * Presses a mod key mapping by the part of its name after "key.sympatheticjobs.". It then runs
     * one game tick so the press is handled before the caller asserts. The test fails if pressKey
     * returns false.
     */
    static void press(String key) {
        assertTrue(mc().pressKey("key.sympatheticjobs." + key));
        TestGame.game().tick(1);
    }

    @Test
    void abilityAndCookKeysSendOncePerPressAndAreDroppedWhileTheRuntimeIsOff() {
        ServerPlayer player = fresh("Keys8");
        // Two slots, so lumberjack and cook can both be held at once.
        run("/sympatheticjobs slots player set Keys8 2");
        run("/sympatheticjobs job add Keys8 lumberjack");
        run("/sympatheticjobs job add Keys8 cook");
        JobsPlayerState state = JobsStateManager.get(player);
        // The cook toggle's starting value is read rather than assumed, so the check below only
        // tests that it flipped.
        boolean cook = state.cookCraftingToggle();
        // One press turns the lumberjack toggle on; the later checks expect it to stay on while
        // the runtime is off.
        press("job_ability");
        assertTrue(state.lumberjackToggle());
        press("cook_toggle");
        assertEquals(!cook, state.cookCraftingToggle());

        // Runtime off: the open menu closes and queued presses are drained, not sent later.
        press("open_menu");
        assertInstanceOf(JobsMenuScreen.class, mc().screen);
        // The status payload turns the runtime off on the client, which closes the open menu.
        PacketDistributor.sendToPlayer(player, new RuntimeStatusPayload(false));
        assertNull(mc().screen);
        // This press gets no tick of its own and its result is not asserted. It stays queued with
        // the next two until the ticks below.
        mc().pressKey("key.sympatheticjobs.job_ability");
        press("cook_toggle");
        press("open_menu");
        // While the runtime is off, the menu key opens nothing.
        assertNull(mc().screen);
        PacketDistributor.sendToPlayer(player, new RuntimeStatusPayload(true));
        // Six ticks after the runtime comes back on give queued presses a chance to go out. Both
        // toggles keep their earlier values, which shows the presses were drained rather than sent
        // late.
        TestGame.game().tick(6);
        assertTrue(state.lumberjackToggle());
        assertEquals(!cook, state.cookCraftingToggle());
        // A fresh press after re-enabling is handled again and turns lumberjack off.
        press("job_ability");
        assertFalse(state.lumberjackToggle());
    }

    @Test
    void theCookButtonOnTheInventoryTogglesAndShowsTheStateBehindItsSwitch() {
        ServerPlayer player = fresh("CookButton8");
        run("/sympatheticjobs job add CookButton8 cook");
        mc().setScreen(new InventoryScreen(mc().player));
        // The toggle starts on.
        AbstractWidget button = widget("✔");
        click(button);
        assertFalse(JobsStateManager.get(player).cookCraftingToggle());
        // The label is checked only after one frame has been rendered.
        mc().renderToImage(1);
        assertEquals("✘", button.getMessage().getString());

        // With SHOW_COOK_BUTTON off, a new inventory screen gets no child widgets at all. The
        // finally block restores the flag and closes the screen even if the assertion fails.
        JobsClientConfig.SHOW_COOK_BUTTON.set(false);
        try {
            mc().setScreen(new InventoryScreen(mc().player));
            assertTrue(mc().screen.children().isEmpty());
        } finally {
            JobsClientConfig.SHOW_COOK_BUTTON.set(true);
            mc().setScreen(null);
        }
    }

    @Test
    void selectFriendTakesTheEntityUnderTheCrosshairAndItsMarkerShows() {
        ServerPlayer first = TestGame.join("Buddy8a");
        ServerPlayer second = TestGame.join("Buddy8b");
        ServerPlayer shaman = fresh("Shaman8");
        PlayerTeam team = new PlayerTeam("circle8");
        for (ServerPlayer p : List.of(first, second, shaman)) p.setTeam(team);
        run("/sympatheticjobs job add Shaman8 shaman");
        JobsPlayerState state = JobsStateManager.get(shaman);

        // Setting hitResult puts first under the crosshair without moving the camera, and
        // select_friend reads it.
        mc().hitResult = new EntityHitResult(first);
        press("select_friend");
        assertEquals(List.of(first.getUUID()), List.copyOf(state.friends(JobId.SHAMAN, false)));
        // One friend at level 1: a plain pick is refused, Shift evicts the older friend.
        TestGame.game().tick(5);
        mc().hitResult = new EntityHitResult(second);
        press("select_friend");
        assertEquals(List.of(first.getUUID()), List.copyOf(state.friends(JobId.SHAMAN, false)));
        TestGame.game().tick(5);
        mc().setShiftDown(true);
        press("select_friend");
        mc().setShiftDown(false);
        // hitResult is cleared, so the renders below have no crosshair target.
        mc().hitResult = null;
        assertEquals(List.of(second.getUUID()), List.copyOf(state.friends(JobId.SHAMAN, false)));

        // Near: no marker on the HUD; far (not loaded on the client): a marker. Markers go out every 10 server ticks.
        TestGame.game().tick(15);
        // markerPixels counts 0x55FF55 pixels, so zero means no marker is drawn while second is
        // close by.
        assertEquals(0, markerPixels());
        // Moving second 1000 blocks along x takes it out of the client's loaded area. After the
        // next ten ticks a marker payload goes out and a marker is drawn.
        second.setPos(shaman.getX() + 1000, shaman.getY(), shaman.getZ());
        TestGame.game().tick(10);
        assertTrue(markerPixels() > 0);
        // Turning the marker config off drops the count back to zero without any new payload;
        // finally turns it back on.
        JobsClientConfig.SHOW_FRIEND_MARKERS.set(false);
        try {
            assertEquals(0, markerPixels());
        } finally {
            JobsClientConfig.SHOW_FRIEND_MARKERS.set(true);
        }
    }

    @Test
    void markedFriendsOutlineInTheirJobColourWhileOutlinesAreOn() {
        ServerPlayer guarded = TestGame.join("Outline8a");
        ServerPlayer healed = TestGame.join("Outline8b");
        ServerPlayer player = fresh("Outline8");
        // Markers are sent straight to the client. The boolean in each Marker chooses the colour
        // checked below: true gives 0x5599FF and false gives 0x55FF55.
        PacketDistributor.sendToPlayer(player, new FriendMarkerPayload(List.of(
                new FriendMarkerPayload.Marker(guarded.getId(), 0, 64, 0, true),
                new FriendMarkerPayload.Marker(healed.getId(), 0, 64, 0, false))));
        assertEquals(0x5599FF, FriendOutlineHandler.outlineColour(guarded));
        assertEquals(0x55FF55, FriendOutlineHandler.outlineColour(healed));
        // An entity with no marker gets 0, the same value returned when outlines are turned off.
        assertEquals(0, FriendOutlineHandler.outlineColour(player));
        JobsClientConfig.SHOW_FRIEND_OUTLINES.set(false);
        try {
            assertEquals(0, FriendOutlineHandler.outlineColour(guarded));
        } finally {
            JobsClientConfig.SHOW_FRIEND_OUTLINES.set(true);
        }
    }

    /** Pixels in the Shaman marker colour on the HUD. */
    static int markerPixels() {
        BufferedImage image = mc().renderToImage(1);
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) if ((image.getRGB(x, y) & 0xFFFFFF) == 0x55FF55) count++;
        }
        return count;
    }

    @Test
    void aCookedFoodTooltipShowsItsQualityValuesBadTasteAndEffects() {
        fresh("Taster8");
        ItemStack food = new ItemStack(Items.COOKED_BEEF);
        // Sets the quality data on the stack: VERY_POOR quality, the category "meat", one
        // attribute id, the number 1210 and COOK provenance.
        food.set(JobsDataComponents.FOOD_QUALITY.get(), new FoodQualityData(FoodQuality.VERY_POOR, Optional.of("meat"),
                List.of("sympathetic_attributes:max_health_flat"), 1210, FoodQualityData.Provenance.COOK));
        List<String> lines = tooltip(food);
        assertEquals(List.of(
                words("tooltip.sympatheticjobs.cook.quality", FoodQuality.VERY_POOR.displayName()),
                words("tooltip.sympatheticjobs.cook.food_multiplier", "-50%"),
                words("tooltip.sympatheticjobs.cook.food_values", 8, "12.8"),
                words("tooltip.sympatheticjobs.cook.bad_taste"),
                words("tooltip.sympatheticjobs.cook.effects")), lines.subList(0, 5));
        // The duration line comes last. With seven lines in all, exactly one line sits between the
        // effects header and the duration.
        assertEquals(words("tooltip.sympatheticjobs.cook.duration", "1:01"), lines.get(lines.size() - 1));
        assertEquals(7, lines.size());

        // PLAIN_MARKER data adds no tooltip lines at all.
        food.set(JobsDataComponents.FOOD_QUALITY.get(), FoodQualityData.PLAIN_MARKER);
        assertEquals(List.of(), tooltip(food));
    }

    /**
     * Posts an ItemTooltipEvent with an empty list, so the result holds only the lines listeners
     * add. Each line is turned into a plain string.
     */
    static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, mc().player, lines));
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void theConfigScreenIsRegisteredAndListsBothConfigsInWords() {
        var container = TestGame.game().container;
        // Gets the config screen factory that the mod container registered and opens its screen
        // with a null parent.
        mc().setScreen(container.getExtensionPoint(IConfigScreenFactory.class).orElseThrow().createScreen(container, null));
        List<String> lines = assertInstanceOf(ConfigurationScreen.class, mc().screen).lines();
        // No line may show a raw translation key. The joined lines become the failure message, so
        // a missing entry is easy to spot.
        assertTrue(lines.stream().noneMatch(line -> line.contains("sympatheticjobs.configuration.")), String.join("\n", lines));
        // Entries are indented by two spaces and read as "name: value", with the value taken live
        // from the config.
        assertTrue(lines.contains("  " + words("sympatheticjobs.configuration.maxJobsGlobal") + ": " + JobsServerConfig.MAX_JOBS_GLOBAL.get()));
        assertTrue(lines.contains("  " + words("sympatheticjobs.configuration.showXpToasts") + ": " + JobsClientConfig.showXpToasts()));
        // Exactly 36 two-space-indented entry lines are expected across the server and client
        // configs together.
        assertEquals(36, lines.stream().filter(line -> line.startsWith("  ")).count());
        mc().renderToImage(1);
        // With a null parent, Escape closes the screen to no screen.
        mc().pressKey("key.keyboard.escape");
        assertNull(mc().screen);
    }
}
