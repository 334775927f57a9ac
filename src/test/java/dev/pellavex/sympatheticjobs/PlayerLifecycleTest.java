/*
 * Follows one player's job state through the session lifecycle on the shared Launcher game: login
 * fixes crafted items, then job slots and picks, XP scaled by jobs_xp_gain, the shaman ability,
 * logout, a dimension change, the clone after death, and server restarts with the mod switched off
 * and on again through the server config file. The long test has to run in order, because each
 * step builds on the state, grants and config left by the step before. Its finally block deletes
 * the config and restarts the server, so later tests find a default server. A second test checks
 * that an endless effect held in the pause state replaces a shorter live one.
 */
package dev.pellavex.sympatheticjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import dev.fatsanfatih.sympatheticattributes.api.source.DeathBehavior;
import dev.fatsanfatih.sympatheticattributes.api.source.DirectAttributeGrant;
import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.api.NonNaturalMarker;
import dev.pellavex.sympatheticjobs.client.ClientJobsState;
import dev.pellavex.sympatheticjobs.common.jobs.artisan.ArtisanRollEngine;
import dev.pellavex.sympatheticjobs.common.jobs.farmer.BlockOwnership;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttachments;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.pellavex.sympatheticjobs.common.runtime.JobsPauseState;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.ActiveWindow;
import dev.pellavex.sympatheticjobs.common.state.JobProgress;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class PlayerLifecycleTest {
    /**
     * The source id of the shaman's mana grant; the grant helper looks it up among the player's
     * grants.
     */
    private static final ResourceLocation MANA = JobId.SHAMAN.grantSource("mana_regeneration_bonus");

    @Test
    void jobsLevelUpPauseWithTheSwitchAndSurviveRestarts() throws Exception {
        Launcher game = TestGame.game();
        // This file is written twice below to switch the mod off and on, then deleted in finally.
        Path config = game.configFile(ModConfig.Type.SERVER);
        try {
            // Join, two slots for this player, two picks from the client.
            ServerPlayer player = TestGame.join("Keeper");
            // Login normalizes crafted items: a roll without its grant goes back to the normal roll.
            ItemStack sword = new ItemStack(Items.IRON_SWORD);
            // A random UUID stands for a roll that has no matching grant.
            sword.set(JobsDataComponents.ARTISAN_ROLL.get(), UUID.randomUUID());
            player.getInventory().setItem(3, sword);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            // The login event changes the stack in place, so the same sword object now holds the
            // normal roll id.
            assertEquals(ArtisanRollEngine.NORMAL_ROLL_ID, sword.get(JobsDataComponents.ARTISAN_ROLL.get()));
            // With two slots, both picks that follow become usable jobs.
            game.run("/sympatheticjobs slots player set Keeper 2");
            PacketDistributor.sendToServer(new JobsPayloads.SelectJob(JobId.MINER));
            PacketDistributor.sendToServer(new JobsPayloads.SelectJob(JobId.SHAMAN));
            JobsPlayerState state = JobsStateManager.get(player);
            assertEquals(List.of(JobId.MINER, JobId.SHAMAN), state.usableJobs());
            assertTrue(state.firstSelectionDone());
            // The client mirror already shows the slot limit, so the sync reached the client.
            assertEquals(2, ClientJobsState.state().slotLimit());

            // Progression: jobs_xp_gain +50% turns 200 into 300, two level-ups, a bigger mining grant.
            Holder<Attribute> mining = BuiltInRegistries.ATTRIBUTE.getHolder(
                    ResourceLocation.fromNamespaceAndPath("sympathetic_attributes", "mining_speed")).orElseThrow();
            assertEquals(1.25, player.getAttributeValue(mining), 1e-9);
            SympatheticAttributesApi.grants().grantPermanent(player, ResourceLocation.parse("test:xp_charm"),
                    ResourceLocation.parse("sympatheticjobs:jobs_xp_gain"), 0.5, ModifierOpType.ADD_VALUE, DeathBehavior.PERSIST_ON_DEATH);
            // +50% jobs_xp_gain turns 200 into 300; awardXp returns the amount actually applied.
            assertEquals(300.0, JobsStateManager.awardXp(player, JobId.MINER, 200.0), 1e-9);
            // 300 XP from the start reaches level 3 with 72 left over; the mining grant rises from
            // 1.25 to 1.35.
            assertEquals(new JobProgress(3, 72.0), state.progress(JobId.MINER));
            assertEquals(1.35, player.getAttributeValue(mining), 1e-9);
            assertEquals(3, ClientJobsState.level(JobId.MINER));

            // The Shaman's cleanse: a timed grant, owned effects and a cooldown.
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
            // The shaman is made the active job first, so the ability request uses its ability.
            PacketDistributor.sendToServer(new JobsPayloads.SetActiveJob(JobId.SHAMAN));
            PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
            // The grant expiry and the cooldown time are kept here to compare after the paused
            // restart.
            long expiry = grant(player, MANA).expireGameTime();
            long readyAt = state.cooldowns().get("shaman/ability");
            assertTrue(player.hasEffect(MobEffects.REGENERATION));

            // Logout clears the per-player trackers: the ability rate limit no longer holds the next request back.
            int told = player.getReceivedMessages().size();
            PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
            // The immediate second request is held back by the rate limit and sends the player no
            // message.
            assertEquals(told, player.getReceivedMessages().size());
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
            // After logout clears the tracker, the same request gets through and sends one
            // message.
            assertEquals(told + 1, player.getReceivedMessages().size());

            // A dimension change resyncs the client.
            ClientJobsState.resetSession();
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
            assertEquals(3, ClientJobsState.level(JobId.MINER));

            // Respawn after death: the jobs go along, the death-only windows don't.
            long now = player.serverLevel().getGameTime();
            // A farmer_aura window is added so the clone can show which windows survive a death.
            state.addWindow(new ActiveWindow("farmer_aura", now, now + 100, List.of(), List.of()));
            ServerPlayer reborn = new ServerPlayer(game.server, game.server.overworld(), player.getGameProfile(), ClientInformation.createDefault());
            // true marks this clone as a death rather than a return from the End.
            NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(reborn, player, true));
            JobsPlayerState carried = reborn.getData(JobsAttachments.PLAYER_STATE.get());
            assertEquals(state.progress(JobId.MINER), carried.progress(JobId.MINER));
            assertTrue(state.activeWindows().stream().anyMatch(w -> w.kind().equals("shaman_immunity")));
            // The shaman_immunity window from the ability stays on the old state; only farmer_aura
            // is carried.
            assertEquals(List.of("farmer_aura"), carried.activeWindows().stream().map(ActiveWindow::kind).toList());

            // Chunk ledgers to keep.
            BlockPos tainted = new BlockPos(40, 64, -20);
            BlockPos planted = new BlockPos(41, 64, -20);
            // Both chunk ledgers are written now and checked after the two restarts.
            NonNaturalMarker.markNonNatural(player.serverLevel(), tainted);
            BlockOwnership.markPlantedBy(player.serverLevel(), planted, player);

            // Switched off: after a restart the jobs are kept but stop, the client is told, the timed grant is held.
            Files.createDirectories(config.getParent());
            Files.writeString(config, "[general]\nenabled = false\n");
            // restart gives a new player object, so the state has to be fetched again from it.
            player = restart(game, "Keeper");
            assertFalse(JobsRuntime.enabled());
            assertFalse(ClientJobsState.enabled());
            state = JobsStateManager.get(player);
            assertEquals(new JobProgress(3, 72.0), state.progress(JobId.MINER));
            game.run("/sympatheticjobs xp add Keeper miner 500");
            // While disabled, the xp command and awardXp both leave the progress unchanged, and
            // awardXp returns 0.
            assertEquals(0.0, JobsStateManager.awardXp(player, JobId.MINER, 500.0));
            assertEquals(new JobProgress(3, 72.0), state.progress(JobId.MINER));
            // The timed grant is taken off the player but kept in the pause state with its
            // original expiry.
            assertEquals(null, grant(player, MANA));
            assertEquals(expiry, player.getData(JobsAttachments.PAUSE_STATE.get()).grants().get(0).expireGameTime());
            // With the grants held, mining speed is back to the base 1.0.
            assertEquals(1.0, player.getAttributeValue(mining), 1e-9);
            long paused = JobsRuntime.sample(game.server);
            game.tick(100);
            // The runtime sample advances with the 100 ticks that pass while the mod is switched
            // off; the grant and cooldown below come back shifted by those same 100 ticks.
            assertEquals(paused + 100, JobsRuntime.sample(game.server));

            // Switched on, with a short curve: the grant and the cooldown come back 100 ticks later, levels fit the curve.
            Files.writeString(config, "[general]\nenabled = true\n[xp]\nbase = 10.0\nlinear = 0.0\nquadratic = 1.0\nmaxLevel = 5\n");
            player = restart(game, "Keeper");
            assertTrue(ClientJobsState.enabled());
            state = JobsStateManager.get(player);
            assertEquals(expiry + 100, grant(player, MANA).expireGameTime());
            assertEquals(readyAt + 100, state.cooldowns().get("shaman/ability"));
            assertEquals(new JobProgress(5, 0.0), state.progress(JobId.MINER));
            // At the maximum level no more XP is applied.
            assertEquals(0.0, JobsStateManager.awardXp(player, JobId.MINER, 50.0));
            // The mining grant follows the new level, giving 1.40.
            assertEquals(1.40, player.getAttributeValue(mining), 1e-9);
            assertTrue(NonNaturalMarker.isNonNatural(player.serverLevel(), tainted));
            assertEquals(player.getUUID(), BlockOwnership.ownerOf(player.serverLevel(), planted));
            // The job goes, and its grant with it.
            game.run("/sympatheticjobs job remove Keeper miner");
            // Removing the job also removes its mining grant, taking the attribute back to 1.0.
            assertEquals(1.0, player.getAttributeValue(mining), 1e-9);
        } finally {
            // Leave the shared game running with a fresh server on the default config.
            Files.deleteIfExists(config);
            game.stop();
            // The server restarts without the deleted config, so the shared game runs on the
            // default setup for the other tests.
            game.startServer();
        }
    }

    @Test
    void aPausedEndlessEffectComesBackOverAShorterOne() {
        ServerPlayer player = TestGame.join("EndlessKeeper");
        // As the pause leaves it: the owned endless regeneration held back, a shorter one from elsewhere live.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200));
        player.getData(JobsAttachments.PAUSE_STATE.get()).putEffect(new JobsPauseState.OwnedEffect(
                ResourceLocation.parse("minecraft:regeneration"), 0, MobEffectInstance.INFINITE_DURATION,
                false, true, true, true, 0F, Optional.empty()));
        TestGame.game().tick(1);
        // After one tick the held endless effect has replaced the shorter one.
        assertTrue(player.getEffect(MobEffects.REGENERATION).isInfiniteDuration());
    }

    /**
     * Stops and starts the server, then joins again; callers must use the returned player, not the
     * old object.
     */
    private static ServerPlayer restart(Launcher game, String name) {
        game.stop();
        game.startServer();
        return game.join(name);
    }

    /**
     * Returns null when the player has no grant from that source, as checked while the mod is
     * switched off.
     */
    private static DirectAttributeGrant grant(ServerPlayer player, ResourceLocation source) {
        return SympatheticAttributesApi.grants().getGrants(player).stream()
                .filter(g -> g.sourceId().equals(source)).findFirst().orElse(null);
    }
}
