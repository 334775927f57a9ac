/*
 * Checks the job progression rules on pure value classes and on players in a running game.
 * JobXpFormula, JobsPauseClock, JobProgress and fresh JobsPlayerState objects are driven directly.
 * Anything that needs a ServerPlayer goes through TestGame.join, which boots the mod once for the
 * whole run and adds a new player on each call. That is why each test joins under its own name.
 * The saved-data test encodes to JSON and decodes again through each codec, and also feeds
 * hand-written bad documents that must come back as errors.
 */
package dev.pellavex.sympatheticjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import dev.fatsanfatih.sympatheticattributes.api.source.DeathBehavior;
import dev.fatsanfatih.sympatheticattributes.api.source.DirectAttributeGrant;
import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobXpFormula;
import dev.pellavex.sympatheticjobs.common.jobs.farmer.ChunkPlantOwners;
import dev.pellavex.sympatheticjobs.common.provenance.ChunkTaintLedger;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttachments;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttributes;
import dev.pellavex.sympatheticjobs.common.runtime.JobsPauseClock;
import dev.pellavex.sympatheticjobs.common.runtime.JobsPauseState;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.ActiveWindow;
import dev.pellavex.sympatheticjobs.common.state.JobProgress;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

class ProgressionRulesTest {
    @Test
    void theCurveClimbsLevelByLevelAndStopsAtTheCap() {
        // DEFAULT's cost out of level L fits 100 + 20(L-1) + 8(L-1)^2. Level 1 costs 100, level 2
        // costs 128 and level 3 costs 172, so reaching level 3 from level 1 takes 100 + 128 = 228.
        JobXpFormula f = JobXpFormula.DEFAULT;
        assertEquals(100.0, f.costForLevel(1));
        assertEquals(172.0, f.costForLevel(3));
        assertEquals(228.0, f.cumulativeToReach(3));
        // Level 25 is the cap: its cost is infinite, so no amount of XP moves past it.
        assertEquals(Double.POSITIVE_INFINITY, f.costForLevel(25));
        // 228 XP from level 1 with no progress pays 100 and then 128, landing exactly on level 3
        // with nothing left over. The result records all 228 as used and sets its flag, which
        // stays false in the capped, NaN and fromTotal cases below.
        assertEquals(new JobXpFormula.Result(3, 0.0, 228.0, true), f.award(1, 0.0, 228.0));
        // Past the cap only the XP used counts: the cost out of level 24 is 100 + 20*23 + 8*529.
        assertEquals(new JobXpFormula.Result(25, 0.0, 4792.0, true), f.award(24, 0.0, 1e9));
        // At the cap, both the stored 40 and the new 10 are discarded: progress is pinned to 0 and
        // nothing counts as used.
        assertEquals(new JobXpFormula.Result(25, 0.0, 0.0, false), f.award(25, 40.0, 10.0));
        // A NaN award is ignored, leaving level 2 with its 5 progress untouched.
        assertEquals(new JobXpFormula.Result(2, 5.0, 0.0, false), f.award(2, 5.0, Double.NaN));
        // 227.5 - 100 = 127.5, which is just short of level 2's cost of 128, so the total stops at
        // level 2 with 127.5 in hand.
        assertEquals(new JobXpFormula.Result(2, 127.5, 0.0, false), f.fromTotal(227.5));
        // 42512 = 100*24 + 20*276 + 8*4324, the sum of every cost from level 1 through 24. It
        // reaches the cap exactly, so progress reads 0.
        assertEquals(new JobXpFormula.Result(25, 0.0, 0.0, false), f.fromTotal(42512.0));
        // Stored progress beyond a level's cost is re-fitted.
        JobsPlayerState state = new JobsPlayerState();
        state.addJob(JobId.MINER);
        state.setProgress(JobId.MINER, new JobProgress(2, 500.0));
        // Level 2 with 500: paying 128 reaches level 3 with 372, and paying 172 reaches level 4
        // with 200. That is below level 4's cost of 232, so fitting stops there.
        state.normalizeProgress(f);
        assertEquals(new JobProgress(4, 200.0), state.progress(JobId.MINER));
    }

    @Test
    void xpAwardsRespectTheCapsAndTheGainAttribute() {
        // The constructor repairs bad input: level 0 becomes 1 and NaN progress becomes 0.
        assertEquals(new JobProgress(1, 0.0), new JobProgress(0, Double.NaN));
        // Both fields are clamped from above, the level to 1000 and the progress to 1e12.
        assertEquals(new JobProgress(1000, 1e12), new JobProgress(5000, 2e12));
        ServerPlayer player = TestGame.join("Capper");
        JobsStateManager.get(player).addJob(JobId.MINER);
        // The player does not own FARMER, so the award is refused and 0 comes back.
        assertEquals(0.0, JobsStateManager.awardXp(player, JobId.FARMER, 10.0));
        // Negative, infinite and null-job awards each grant nothing and return 0.
        assertEquals(0.0, JobsStateManager.awardXp(player, JobId.MINER, -5.0));
        assertEquals(0.0, JobsStateManager.awardXp(player, JobId.MINER, Double.POSITIVE_INFINITY));
        assertEquals(0.0, JobsStateManager.awardXp(player, null, 10.0));
        // The gain floors the multiplier at 0.
        player.getAttribute(JobsAttributes.JOBS_XP_GAIN).setBaseValue(-1.0);
        assertEquals(0.0, JobsStateManager.awardXp(player, JobId.MINER, 10.0));
        // A gain of 0.25 makes the multiplier 1 + 0.25, so 8 XP turns into 8 * 1.25 = 10.
        player.getAttribute(JobsAttributes.JOBS_XP_GAIN).setBaseValue(0.25);
        assertEquals(10.0, JobsStateManager.awardXp(player, JobId.MINER, 8.0), 1e-9);
        // 10 is well under level 1's cost of 100, so the level stays at 1 and all 10 is kept as
        // progress.
        assertEquals(new JobProgress(1, 10.0), JobsStateManager.get(player).progress(JobId.MINER));
    }

    @Test
    void slotLimitsKeepRecentJobsUsable() {
        // A bare state not tied to any player, so the slot count is passed in explicitly below.
        JobsPlayerState plain = new JobsPlayerState();
        plain.addJob(JobId.MINER);
        plain.addJob(JobId.FARMER);
        plain.addJob(JobId.COOK);
        plain.reconcileSlotLimit(3);
        plain.recordJobUse(JobId.COOK);
        // With two slots, COOK keeps one because it was used last, and MINER keeps the other.
        // FARMER drops out, and the list follows the order the jobs were added.
        assertEquals(List.of(JobId.MINER, JobId.COOK), plain.usableJobs(2));

        ServerPlayer player = TestGame.join("Slotter");
        JobsPlayerState state = JobsStateManager.get(player);
        state.addJob(JobId.MINER);
        state.addJob(JobId.FARMER);
        // Global limit 1: only the first job is usable.
        assertEquals(List.of(JobId.MINER), JobsStateManager.get(player).usableJobs());
        // FARMER is owned but not usable under one slot, so it cannot become active.
        assertFalse(state.setActiveJob(JobId.FARMER));
        // The single slot is already taken by MINER.
        assertFalse(JobsStateManager.hasFreeSlot(player));
        // A per-player override wins over the global limit.
        state.setSlotLimitOverride(2);
        assertEquals(2, JobsStateManager.effectiveSlotLimit(player));
        assertEquals(List.of(JobId.MINER, JobId.FARMER), JobsStateManager.get(player).usableJobs());
        assertTrue(state.setActiveJob(JobId.FARMER));
        // Back to one slot: the most recently used job keeps it and stays active.
        state.setSlotLimitOverride(null);
        assertEquals(List.of(JobId.FARMER), JobsStateManager.get(player).usableJobs());
        assertEquals(JobId.FARMER, state.activeJob());
        // Removing the active job hands activity to the next usable one.
        assertTrue(JobsStateManager.removeJob(player, JobId.FARMER));
        assertEquals(JobId.MINER, state.activeJob());
    }

    @Test
    void pausedTimeShiftsTimersAndHeldEffectsComeBack() {
        // The clock adds each gap between samples whose earlier sample passed false. 100 to 150
        // adds 50 and 150 to 160 adds 10, while the gaps after a true sample add nothing. So 60
        // holds through 300 and back down to 200.
        JobsPauseClock clock = new JobsPauseClock();
        assertEquals(0, clock.sample(100, false));
        assertEquals(50, clock.sample(150, false));
        assertEquals(60, clock.sample(160, true));
        assertEquals(60, clock.sample(300, true));
        assertEquals(60, clock.sample(200, false));
        // The delay saturates at Long.MAX_VALUE instead of wrapping to a negative time.
        assertEquals(Long.MAX_VALUE, JobsPauseClock.delay(Long.MAX_VALUE - 5, 10));
        CompoundTag bad = new CompoundTag();
        bad.putLong("paused_ticks", -7);
        // A negative stored count is read back as 0.
        assertEquals(0, JobsPauseClock.FACTORY.deserializer().apply(bad, null).pausedTicks());
        CompoundTag saved = clock.save(new CompoundTag(), null);
        // Saving keeps where the clock left off, so after a pass through JSON text the gap from
        // 200 to 230 adds 30, giving 60 + 30 = 90.
        JobsPauseClock loaded = JobsPauseClock.FACTORY.deserializer().apply(CompoundTag.fromJson(saved.toJson()), null);
        assertEquals(90, loaded.sample(230, false));

        DirectAttributeGrant timed = new DirectAttributeGrant(JobId.COOK.grantSource("luck"), ResourceLocation.parse("sympathetic_attributes:luck_flat"),
                1.0, ModifierOpType.ADD_VALUE, 1000, 1600, DeathBehavior.REMOVE_ON_DEATH, "", 1);
        // Both the creation time and the expiry move by the 200 ticks: 1000 to 1200 and 1600 to
        // 1800.
        DirectAttributeGrant shifted = JobsPauseState.delayed(timed, 200);
        assertEquals(List.of(1200L, 1800L), List.of(shifted.createdGameTime(), shifted.expireGameTime()));
        DirectAttributeGrant permanent = new DirectAttributeGrant(timed.sourceId(), timed.attributeId(), 1.0, ModifierOpType.ADD_VALUE,
                1000, DirectAttributeGrant.PERMANENT, DeathBehavior.REMOVE_ON_DEATH, "", 1);
        // A permanent grant keeps its PERMANENT marker rather than having 200 added to it.
        assertEquals(DirectAttributeGrant.PERMANENT, JobsPauseState.delayed(permanent, 200).expireGameTime());

        JobsPlayerState state = new JobsPlayerState();
        state.setCooldown("cook/ability", 500);
        state.addWindow(new ActiveWindow("cook_feast", 100, 400, List.of(), List.of()));
        // Rebasing by 50 moves the cooldown from 500 to 550 and the window from 100..400 to
        // 150..450.
        state.rebasePausedTime(50);
        assertEquals(550L, state.cooldowns().get("cook/ability"));
        assertEquals(List.of(150L, 450L), List.of(state.activeWindows().get(0).startGameTime(), state.activeWindows().get(0).endGameTime()));

        // Held effects come back when the jobs run again; one that had run out is dropped.
        ServerPlayer player = TestGame.join("Resumer");
        long total = JobsRuntime.sample(player.getServer());
        // The pause attachment is built from JSON so the held effects can be set directly, with
        // applied_pause_ticks equal to the runtime's current sample.
        player.setData(JobsAttachments.PAUSE_STATE.get(), decode(JobsPauseState.CODEC, "{\"applied_pause_ticks\":" + total + ",\"owned_effects\":["
                + "{\"effect\":\"minecraft:regeneration\",\"amplifier\":1,\"duration\":90,\"paused\":true},"
                + "{\"effect\":\"minecraft:resistance\",\"amplifier\":0,\"duration\":0,\"paused\":true}]}"));
        // Preparing the player restores the regeneration at its stored duration and amplifier. The
        // resistance had a duration of 0, so it is dropped from both the player and the record.
        JobsRuntime.prepareEntity(player);
        assertEquals(90, player.getEffect(MobEffects.REGENERATION).getDuration());
        assertEquals(1, player.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertNull(player.getEffect(MobEffects.DAMAGE_RESISTANCE));
        List<JobsPauseState.OwnedEffect> owned = player.getData(JobsAttachments.PAUSE_STATE.get()).effects();
        assertEquals(1, owned.size());
        // The surviving record is no longer marked as paused.
        assertFalse(owned.get(0).paused());
    }

    @Test
    void savedStatesRoundTripAndBadDataIsRefused() {
        // A fixed UUID reused below as a friend, a window member, a caster and a plant owner.
        UUID friend = UUID.fromString("00000000-0000-0000-0000-000000000007");
        JobsPlayerState state = new JobsPlayerState();
        state.addJob(JobId.SHAMAN);
        state.addJob(JobId.COOK);
        state.setProgress(JobId.COOK, new JobProgress(7, 12.5));
        state.setSlotLimitOverride(3);
        state.reconcileSlotLimit(3);
        state.setActiveJob(JobId.COOK);
        state.setCooldown("cook/ability", 1234);
        state.addWindow(new ActiveWindow("cook_feast", 10, 20, List.of(friend), List.of("x")));
        state.setFirstSelectionDone(true);
        state.setCookCraftingToggle(false);
        state.addFriend(JobId.SHAMAN, false, friend, 64, false);
        roundTrip(JobsPlayerState.CODEC, state);
        JobsPlayerState back = decode(JobsPlayerState.CODEC, JobsPlayerState.CODEC.encodeStart(JsonOps.INSTANCE, state).getOrThrow().toString());
        assertEquals(JobId.COOK, back.activeJob());
        assertEquals(new JobProgress(7, 12.5), back.progress(JobId.COOK));
        assertEquals(Map.of("cook/ability", 1234L), back.cooldowns());
        assertTrue(back.friends(JobId.SHAMAN, false).contains(friend));
        // Each document is refused on its own: an unknown job, schema version 3, a slot override
        // of 13, an empty or negative cooldown, level 0, negative progress and an empty window
        // kind. The codec refuses level 0 even though the constructor quietly lifts it to 1.
        for (String bad : List.of("{\"owned_jobs\":[\"baker\"]}", "{\"schema_version\":3}", "{\"slot_limit_override\":13}",
                "{\"cooldowns\":{\"\":5}}", "{\"cooldowns\":{\"a\":-1}}", "{\"progress\":{\"miner\":{\"level\":0}}}",
                "{\"progress\":{\"miner\":{\"progress\":-1.0}}}", "{\"windows\":[{\"kind\":\"\"}]}")) {
            assertTrue(parse(JobsPlayerState.CODEC, bad).isError(), bad);
        }
        StringBuilder many = new StringBuilder("{\"cooldowns\":{");
        // i runs from 0 through MAX_COOLDOWNS inclusive, which writes one entry more than the
        // limit.
        for (int i = 0; i <= JobsPlayerState.MAX_COOLDOWNS; i++) many.append(i == 0 ? "" : ",").append("\"k").append(i).append("\":1");
        assertTrue(parse(JobsPlayerState.CODEC, many + "}}").isError());

        JobsPauseState pause = decode(JobsPauseState.CODEC, "{\"applied_pause_ticks\":40,\"owned_effects\":[{\"effect\":\"minecraft:regeneration\","
                + "\"amplifier\":1,\"duration\":90,\"paused\":true,\"absorption\":2.5,\"caster\":\"" + friend + "\"}],\"paused_grants\":["
                + "{\"source\":\"sympatheticjobs:job/cook/luck\",\"attribute\":\"sympathetic_attributes:luck_flat\",\"amount\":1.0,\"created\":5,\"expires\":50}]}");
        roundTrip(JobsPauseState.CODEC, pause);
        assertEquals(2.5F, pause.effects().get(0).absorption());
        // An amplifier of 256 is refused.
        assertTrue(parse(JobsPauseState.CODEC, "{\"owned_effects\":[{\"effect\":\"minecraft:speed\",\"amplifier\":256,\"duration\":5}]}").isError());

        ChunkTaintLedger ledger = new ChunkTaintLedger();
        ledger.setTrackedFingerprint("abc");
        ledger.mark(new BlockPos(1, 70, 2), 64);
        ChunkTaintLedger ledgerBack = roundTrip(ChunkTaintLedger.CODEC, ledger);
        assertTrue(ledgerBack.isTainted(new BlockPos(1, 70, 2)));
        // Only the marked position is tainted, not the block one above it.
        assertFalse(ledgerBack.isTainted(new BlockPos(1, 71, 2)));
        // A mark that is not a position is refused.
        assertTrue(parse(ChunkTaintLedger.CODEC, "{\"marks\":[\"x\"]}").isError());

        ChunkPlantOwners owners = ChunkPlantOwners.EMPTY
                .with(new BlockPos(3, 64, 4), new ChunkPlantOwners.PlantRecord(friend, 0.5))
                .with(new BlockPos(5, 64, 4), new ChunkPlantOwners.PlantRecord(friend, Double.NaN));
        // The map keeps no order, so the decoded value is compared (a NaN multiplier stays NaN).
        assertEquals(owners, decode(ChunkPlantOwners.CODEC, ChunkPlantOwners.CODEC.encodeStart(JsonOps.INSTANCE, owners).getOrThrow().toString()));
        // A position given as a bare number is refused.
        assertTrue(parse(ChunkPlantOwners.CODEC, "[{\"pos\":1}]").isError());
    }

    /** Encodes, decodes and encodes again: both encodings must match. */
    private static <T> T roundTrip(Codec<T> codec, T value) {
        JsonElement json = codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow();
        T back = decode(codec, json.toString());
        // Comparing the two encodings shows that decoding lost or altered nothing the codec
        // writes.
        assertEquals(json, codec.encodeStart(JsonOps.INSTANCE, back).getOrThrow());
        return back;
    }

    /**
     * getOrThrow makes a refused document fail the calling test at once.
     */
    private static <T> T decode(Codec<T> codec, String json) {
        return parse(codec, json).getOrThrow();
    }

    /**
     * Returning the DataResult lets a test check isError without throwing.
     */
    private static <T> com.mojang.serialization.DataResult<T> parse(Codec<T> codec, String json) {
        return codec.parse(JsonOps.INSTANCE, JsonParser.parseString(json));
    }
}
