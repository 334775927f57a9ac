/*
 * Types the mod's commands as a player would, through the server's command dispatcher. It compares
 * the chat replies with the resulting JobsPlayerState, config values and attributes. The run
 * helpers capture only the messages one command adds, by slicing the player's received list from
 * its size before the call. Tests that change global config restore it in finally. The
 * disabled-runtime test calls JobsRuntime.reset after each change to ENABLED.
 */
package dev.pellavex.sympatheticjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.command.JobArgument;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;
import dev.pellavex.sympatheticjobs.common.provenance.LegacyWorldPolicy;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttributes;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobProgress;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.synchronization.ArgumentTypeInfos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** The /sympatheticjobs, /sjobs and /sjfriend command groups, typed as the player types them at the console. */
class CommandsTest {

    /** Runs a line as Launcher.run does (the player, operator level 4) and gives what the player was told. */
    private static String run(ServerPlayer player, String line) {
        return run(player, 4, line);
    }

    /**
     * Notes how many messages the player had, runs the line at the given permission level, and
     * joins only the new messages with newlines. A command that says nothing gives an empty
     * string.
     */
    private static String run(ServerPlayer player, int permission, String line) {
        int before = player.getReceivedMessages().size();
        TestGame.game().commands.performPrefixedCommand(CommandSourceStack.forPlayer(player, permission), line);
        List<Component> all = player.getReceivedMessages();
        return all.subList(before, all.size()).stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    @Test
    void jobAndActiveCommandsChangeTheHeldJobs() {
        ServerPlayer p = TestGame.join("CmdJobs");
        JobsPlayerState state = JobsStateManager.get(p);

        // The /sjobs alias redirects into the same tree; @s is the player typing.
        assertEquals("CmdJobs: job add miner (- -> level 1)", run(p, "/sjobs job add @s miner"));
        // The first job added also becomes the active job and marks the first selection as done.
        assertEquals(List.of(JobId.MINER), List.copyOf(state.ownedJobs()));
        assertEquals(JobId.MINER, state.activeJob());
        assertTrue(state.firstSelectionDone());
        assertEquals("CmdJobs: miner already held", run(p, "/sympatheticjobs job add CmdJobs miner"));
        // The player's limit is one slot at this point, so a second job has nowhere to go.
        assertEquals("CmdJobs: no free slot", run(p, "/sympatheticjobs job add CmdJobs farmer"));
        // JobArgument (registered through JobsCommandArguments) rejects an unknown id with its own error.
        assertTrue(ArgumentTypeInfos.isClassRecognized(JobArgument.class));
        assertTrue(run(p, "/sympatheticjobs job add CmdJobs fisher").startsWith("Unknown profession: fisher"));
        assertEquals("CmdJobs: requested jobs exceed slot limit", run(p, "/sjobs job set CmdJobs farmer cook"));

        run(p, "/sjobs slots player set CmdJobs 3");
        // An unknown id in job set fails before anything changes, so miner stays the only job.
        assertEquals("Unknown job: fisher", run(p, "/sjobs job set CmdJobs farmer fisher"));
        assertEquals(List.of(JobId.MINER), List.copyOf(state.ownedJobs()));
        // Commas and spaces both separate ids. The list replaces every held job in the given
        // order, and its first entry becomes active.
        run(p, "/sjobs job set CmdJobs farmer, cook shaman");
        assertEquals(List.of(JobId.FARMER, JobId.COOK, JobId.SHAMAN), List.copyOf(state.ownedJobs()));
        assertEquals(JobId.FARMER, state.activeJob());

        run(p, "/sjobs active set CmdJobs cook");
        assertEquals(JobId.COOK, state.activeJob());
        // Miner was dropped by the job set above, so it can't be made active.
        assertEquals("CmdJobs: miner not held or locked by slot limit", run(p, "/sjobs active set CmdJobs miner"));
        run(p, "/sjobs job remove CmdJobs shaman");
        assertFalse(state.hasJob(JobId.SHAMAN));
        assertEquals("CmdJobs: shaman not held", run(p, "/sjobs job remove CmdJobs shaman"));
        // inspect marks the active job with "*" and shows each job's level and XP toward the next
        // level.
        assertEquals("CmdJobs — slots 2/3, first selection done\n    farmer lvl 1 (0.0/100)\n  * cook lvl 1 (0.0/100)",
            run(p, "/sjobs inspect CmdJobs"));

        run(p, "/sjobs job clear CmdJobs");
        assertTrue(state.ownedJobs().isEmpty());
        // Clearing every job also puts the first selection back to pending.
        assertFalse(state.firstSelectionDone());
        assertEquals("CmdJobs — slots 0/3, first selection pending\n  (no professions)", run(p, "/sjobs inspect CmdJobs"));
    }

    @Test
    void xpAndLevelCommandsRebuildTheProgress() {
        ServerPlayer p = TestGame.join("CmdXp");
        JobsPlayerState state = JobsStateManager.get(p);
        run(p, "/sjobs job add CmdXp farmer");

        run(p, "/sjobs xp add CmdXp farmer 250");
        // The 250 XP climbs levels from the total. Level 1 costs 100 and level 2 costs 128,
        // leaving 22 at level 3.
        assertEquals(new JobProgress(3, 22.0), state.progress(JobId.FARMER));
        // Removal works on the total, so it crosses back below level 3.
        run(p, "/sjobs xp remove CmdXp farmer 50");
        // 250 − 50 = 200 in total; 100 pays for level 1, leaving 100 of the 128 that level 2
        // needs.
        assertEquals(new JobProgress(2, 100.0), state.progress(JobId.FARMER));
        run(p, "/sjobs xp set CmdXp farmer 1000");
        assertEquals(new JobProgress(6, 60.0), state.progress(JobId.FARMER));
        run(p, "/sjobs xp reset CmdXp farmer");
        assertEquals(JobProgress.INITIAL, state.progress(JobId.FARMER));
        assertEquals("CmdXp: cook not held", run(p, "/sjobs xp add CmdXp cook 5"));
        // A non-number fails in Brigadier's parser, and its error echoes the end of the input.
        assertEquals("Expected double\n...Xp farmer abc<--[HERE]", run(p, "/sjobs xp add CmdXp farmer abc"));

        // The level is clamped to the configured maximum (25); the argument itself allows 1..1000.
        run(p, "/sjobs level set CmdXp farmer 50");
        assertEquals(new JobProgress(25, 0.0), state.progress(JobId.FARMER));
        // At max level, added XP is discarded and the reply says so.
        assertTrue(run(p, "/sjobs xp add CmdXp farmer 10").startsWith("10.0 XP discarded: farmer is at max level"));
        assertTrue(run(p, "/sjobs level set CmdXp farmer 0").startsWith("Integer must not be less than 1, found 0"));
        assertTrue(run(p, "/sjobs level set CmdXp farmer 1001").startsWith("Integer must not be more than 1000, found 1001"));
        assertEquals(25, state.progress(JobId.FARMER).level());
    }

    @Test
    void slotCommandsSetTheGlobalAndThePlayerLimits() {
        ServerPlayer p = TestGame.join("CmdSlots");
        int global = JobsServerConfig.MAX_JOBS_GLOBAL.get();
        try {
            // The reply gives the old and new value. With no player override, the effective limit
            // follows the global value.
            assertEquals("Global job slots changed from " + global + " to 2.", run(p, "/sjobs slots global set 2"));
            assertEquals(2, JobsServerConfig.MAX_JOBS_GLOBAL.get());
            assertEquals(2, JobsStateManager.effectiveSlotLimit(p));
            // The slot argument allows at most 12.
            assertTrue(run(p, "/sjobs slots global set 13").startsWith("Integer must not be more than 12, found 13"));

            run(p, "/sjobs slots player set CmdSlots 3");
            assertEquals(3, JobsStateManager.effectiveSlotLimit(p));
            run(p, "/sjobs job set CmdSlots miner farmer cook");
            // Clearing the override falls back to the global 2 while three jobs are still held.
            run(p, "/sjobs slots player clear CmdSlots");
            assertEquals(2, JobsStateManager.effectiveSlotLimit(p));
            // Past the limit the last job is locked.
            assertFalse(JobsStateManager.get(p).hasUsableJob(JobId.COOK));
        } finally {
            JobsServerConfig.MAX_JOBS_GLOBAL.set(global);
            // save also writes the restored value to the config file, not just memory.
            JobsServerConfig.MAX_JOBS_GLOBAL.save();
        }
    }

    @Test
    void cooldownResetClearsTheKeyTheAbilityDispatcherWrites() {
        ServerPlayer p = TestGame.join("CmdCooldown");
        JobsPlayerState state = JobsStateManager.get(p);
        run(p, "/sjobs job add CmdCooldown cook");
        // The ability key, sent by the client: the feast starts and its cooldown with it.
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        assertEquals(List.of("cook/ability"), List.copyOf(state.cooldowns().keySet()));
        assertEquals("  cook/ability: 12000 ticks", run(p, "/sjobs cooldown inspect CmdCooldown"));

        CommandDispatcher<CommandSourceStack> dispatcher = TestGame.game().commands.getDispatcher();
        String typed = "sjobs cooldown reset CmdCooldown ";
        List<String> suggested = dispatcher.getCompletionSuggestions(dispatcher.parse(typed, CommandSourceStack.forPlayer(p, 4)))
            .join().getList().stream().map(Suggestion::getText).toList();
        // The completions list four ability keys, including those of jobs the player doesn't hold.
        assertEquals(List.of("cook/ability", "farmer/ability", "guardian/ability", "shaman/ability"), suggested);

        // An unknown key is refused, and the one cooldown stays.
        assertEquals("Unknown cooldown: cook/feast", run(p, "/sjobs cooldown reset CmdCooldown cook/feast"));
        assertEquals(1, state.cooldowns().size());
        run(p, "/sjobs cooldown reset CmdCooldown cook/ability");
        assertTrue(state.cooldowns().isEmpty());
        assertEquals("no active cooldowns", run(p, "/sjobs cooldown inspect CmdCooldown"));
    }

    @Test
    void attributeCommandsWriteTheModsAttributes() {
        ServerPlayer p = TestGame.join("CmdAttr");
        run(p, "/sjobs attributes set CmdAttr jobs_xp_gain 0.5");
        assertEquals(0.5, JobsAttributes.jobsXpGain(p));
        assertEquals("CmdAttr jobs_xp_gain: base 0.5, current 0.5", run(p, "/sjobs attributes get CmdAttr jobs_xp_gain"));
        // The argument allows -100..100; each attribute's own rule is narrower.
        assertEquals("cooldown_reduction must be between -1.0 and 1.0.",
            run(p, "/sjobs attributes set CmdAttr cooldown_reduction 2"));
        assertTrue(run(p, "/sjobs attributes set CmdAttr jobs_xp_gain 101").startsWith("Double must not be more than 100.0"));
        assertEquals("Unknown attribute: luck", run(p, "/sjobs attributes get CmdAttr luck"));
        // The target argument takes a single player, so @a is refused.
        assertTrue(run(p, "/sjobs attributes get @a jobs_xp_gain").startsWith("Only one player is allowed"));
        run(p, "/sjobs attributes clear CmdAttr jobs_xp_gain");
        assertEquals(0.0, JobsAttributes.jobsXpGain(p));
    }

    @Test
    void firstSelectionCommandsFlipTheWelcomeFlow() {
        ServerPlayer p = TestGame.join("CmdFirst");
        // @p resolves to the player nearest the source, which here is the player typing.
        run(p, "/sjobs firstselection complete @p");
        assertTrue(JobsStateManager.get(p).firstSelectionDone());
        run(p, "/sjobs firstselection reset CmdFirst");
        assertFalse(JobsStateManager.get(p).firstSelectionDone());
    }

    @Test
    void configReloadReadsJobDefinitionsAndValidateReportsThem() throws Throwable {
        ServerPlayer p = TestGame.join("CmdConfig");
        // The built-in value, compared again once the datapack is gone.
        double builtin = JobValues.minerMiningSpeed(1);
        // withDataPack adds the miner.json override and passes its path to the lambda. After the
        // lambda returns, the built-in value is back.
        TestGame.withDataPack("data/sympatheticjobs/sympatheticjobs/jobs/miner.json",
                "{\"brackets\": [{\"min_level\": 1, \"max_level\": 25, \"values\": {\"mining_speed\": 0.75}}]}", miner -> {
            assertEquals("Reloading resources...\nReload complete.", run(p, "/sjobs config reload"));
            assertEquals(0.75, JobValues.minerMiningSpeed(1));
            assertTrue(run(p, "/sjobs config validate").contains("Datapack overrides active for 1 of 12 jobs"));

            // A file with an error is rejected as a whole and the previous values stay.
            Files.writeString(miner, "{\"brackets\": [{\"min_level\": 1, \"max_level\": 25, \"values\": {\"luck\": 1}}]}");
            assertTrue(run(p, "/sjobs config reload").endsWith("the jobs data had errors and was rolled back."));
            assertEquals(0.75, JobValues.minerMiningSpeed(1));
            assertTrue(run(p, "/sjobs config validate").contains("luck"));
        });
        assertEquals(builtin, JobValues.minerMiningSpeed(1));
    }

    @Test
    void legacyAcknowledgementAndCompatReport() {
        ServerPlayer p = TestGame.join("CmdLegacy");
        JobsServerConfig.MINER_REQUIRE_LEGACY_ACKNOWLEDGEMENT.set(true);
        try {
            assertTrue(run(p, "/sjobs config acknowledge-legacy-world").startsWith("Legacy-world provenance risk acknowledged"));
            assertFalse(LegacyWorldPolicy.isMinerRewardBlocked(p.serverLevel()));
        } finally {
            JobsServerConfig.MINER_REQUIRE_LEGACY_ACKNOWLEDGEMENT.set(false);
        }
        // Without Better Combat among the loaded mods, the report lists it as ABSENT.
        assertTrue(run(p, "/sjobs compat report").contains("  bettercombat: ABSENT"));
    }

    @Test
    void operatorLevelAndDisabledRuntimeHideTheirNodes() {
        ServerPlayer p = TestGame.join("CmdDisabled");
        // At permission 0, inspect is not offered and the whole line is reported as unknown.
        assertEquals("Unknown or incomplete command, see below for error\nsjobs inspect CmdDisabled<--[HERE]",
            run(p, 0, "/sjobs inspect CmdDisabled"));
        JobsServerConfig.ENABLED.set(false);
        // JobsRuntime.reset follows each ENABLED change, here and in finally.
        JobsRuntime.reset();
        try {
            // With the runtime off, the job node gives an argument error and the friend command is
            // not found.
            assertTrue(run(p, "/sjobs job add CmdDisabled miner").startsWith("Incorrect argument for command"));
            assertTrue(run(p, "/sjfriend accept CmdDisabled").startsWith("Unknown or incomplete command"));
            assertTrue(JobsStateManager.get(p).ownedJobs().isEmpty());
            // Read-only inspection stays available.
            assertTrue(run(p, "/sjobs inspect CmdDisabled").startsWith("CmdDisabled — slots 0/"));
        } finally {
            JobsServerConfig.ENABLED.set(true);
            JobsRuntime.reset();
        }
        // Once the runtime is back on, job add works again.
        assertTrue(run(p, "/sjobs job add CmdDisabled miner").startsWith("CmdDisabled: job add miner"));
    }
}
