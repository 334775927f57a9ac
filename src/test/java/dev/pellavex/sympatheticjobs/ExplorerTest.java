/*
 * Tests the Explorer job end to end on the test server: a player joins, picks the job through a
 * client payload, presses the ability to flip its toggle, and is then moved along x one tick at a
 * time while the test reads back the Explorer progress it earned. The explorer, toggle and walk
 * helpers are shared by all three tests, and toggle has to come before walk because pay only flows
 * while the toggle is on. Attribute reads confirm that the speed and step grants come and go with
 * the toggle. One test loads its own job data and restores the classpath data afterwards.
 */
package dev.pellavex.sympatheticjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.config.JobsDataLoader;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ExplorerTest {
    /**
     * Joins a player and selects Explorer through the same client-to-server payload a real client
     * sends.
     */
    private static ServerPlayer explorer(String name) {
        ServerPlayer player = TestGame.join(name);
        PacketDistributor.sendToServer(new JobsPayloads.SelectJob(JobId.EXPLORER));
        return player;
    }

    /**
     * Returns the toggle state read from the server-side job state after one press, so false means
     * the press was refused or left it off.
     */
    private static boolean toggle(ServerPlayer player) {
        TestGame.game().tick(5); // past the ability rate limit
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        return JobsStateManager.get(player).explorerToggle();
    }

    /** Moves the player {@code step} blocks along x before each of {@code ticks} ticks; gives the XP paid. */
    private static double walk(ServerPlayer player, double step, int ticks) {
        // Takes the raw progress before moving so the return value is only what this walk paid.
        double before = JobsStateManager.get(player).progress(JobId.EXPLORER).progress();
        for (int i = 0; i < ticks; i++) {
            // The position changes before each tick, so every tick sees a new position to measure
            // against the last one it saw.
            player.setPos(player.getX() + step, player.getY(), player.getZ());
            TestGame.game().tick(1);
        }
        return JobsStateManager.get(player).progress(JobId.EXPLORER).progress() - before;
    }

    @Test
    void theToggledExplorerEarnsXpPerWalkedBlockAndGetsItsGrants() {
        ServerPlayer player = explorer("Explorer");
        // Before the toggle the speed bonus sits at its base of 1.0.
        assertEquals(1.0, MinerProvenanceTest.attribute(player, "movement_speed_bonus"), 1e-9);
        assertTrue(toggle(player));
        // With the toggle on, the speed bonus rises to 1.25 and a step height of 1.0 is granted.
        assertEquals(1.25, MinerProvenanceTest.attribute(player, "movement_speed_bonus"), 1e-9);
        assertEquals(1.0, MinerProvenanceTest.attribute(player, "step_height"), 1e-9);
        // The first tick sets the baseline; nine half-block steps pay four whole blocks.
        assertEquals(4 * 0.3, walk(player, 0.5, 10), 1e-9);
    }

    @Test
    void theArmorGateRidingFlyingTeleportingAndTheToggleStopThePay() {
        ServerPlayer player = explorer("ExplorerRules");
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
        assertFalse(toggle(player), "a chestplate without leggings is refused");
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.LEATHER_LEGGINGS));
        assertTrue(toggle(player));
        // A short walk while pay is allowed sets the distance baseline, so the zero results below
        // come from the rules and not from a missing baseline.
        walk(player, 0.5, 2);

        player.getAbilities().flying = true;
        assertEquals(0.0, walk(player, 0.5, 6), 1e-9);
        player.getAbilities().flying = false;
        // A 10-block jump in a single tick counts as a teleport and pays nothing.
        assertEquals(0.0, walk(player, 10.0, 1), 1e-9);
        player.startRiding(new Cow(EntityType.COW, player.level()));
        assertEquals(0.0, walk(player, 0.5, 6), 1e-9);
        player.stopRiding();
        // Back on foot, two half-block ticks pay exactly one block at 0.3 XP.
        assertEquals(0.3, walk(player, 0.5, 2), 1e-9);

        // Armor the gate refuses turns the toggle and its grants off within the slow tick.
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
        // Twenty ticks give the slow tick a chance to run and see the refused chestplate.
        walk(player, 0.5, 20);
        assertFalse(JobsStateManager.get(player).explorerToggle());
        assertEquals(1.0, MinerProvenanceTest.attribute(player, "movement_speed_bonus"), 1e-9);
        assertEquals(0.0, walk(player, 0.5, 6), 1e-9);
    }

    @Test
    void theDataDrivenXpPerBlockSetsTheDistancePay() {
        ServerPlayer player = explorer("ExplorerData");
        assertTrue(toggle(player));
        // An in-memory resource manager that holds only explorer.json, with one bracket for levels
        // 1 to 25 that sets xp_per_block to 0.5.
        ClasspathResourceManager data = new ClasspathResourceManager();
        data.add(ResourceLocation.fromNamespaceAndPath("sympatheticjobs", "sympatheticjobs/jobs/explorer.json"),
                new Resource("test", """
                        {"brackets": [{"min_level": 1, "max_level": 25, "values": {"xp_per_block": 0.5}}]}
                        """.getBytes(StandardCharsets.UTF_8)));
        try {
            new JobsDataLoader().reload(data);
            // Same walk as the first test: 4 whole blocks, now at 0.5 each.
            assertEquals(4 * 0.5, walk(player, 0.5, 10), 1e-9);
        } finally {
            // Loaded job data outlives this test, so the classpath defaults are reloaded in
            // finally even when the assertion fails.
            new JobsDataLoader().reload(ClasspathResourceManager.fromClasspath("data"));
        }
    }
}
