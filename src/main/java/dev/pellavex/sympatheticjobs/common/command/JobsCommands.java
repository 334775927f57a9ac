/*
 * Builds and registers the operator command tree for job state, XP, levels, slots, cooldowns,
 * attributes, first selection, config and compat reports, plus a short alias that redirects into
 * it. Most player branches resolve a "players" selector and run one action per target, through
 * applyAll (counts targets whose action returned a positive value) or forEach (counts every
 * resolved target). Each action reads JobsPlayerState from JobsStateManager and checks its
 * preconditions before changing anything. It then mutates the state and calls reconcileAndSync or
 * sync. It reports through audit, which logs and broadcasts and returns 1, or through feedback,
 * which sends a failure and returns 0. Most mutating branches also require JobsRuntime.enabled(),
 * while read-only ones such as inspect, cooldown inspect and attributes get do not.
 */
package dev.pellavex.sympatheticjobs.common.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.pellavex.sympatheticjobs.SympatheticJobs;
import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.ability.AbilityDispatcher;
import dev.pellavex.sympatheticjobs.common.compat.CompatRegistry;
import dev.pellavex.sympatheticjobs.common.config.JobsDataLoader;
import dev.pellavex.sympatheticjobs.common.config.JobsDataSnapshot;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.config.JobsValidationReport;
import dev.pellavex.sympatheticjobs.common.job.JobXpFormula;
import dev.pellavex.sympatheticjobs.common.jobs.artisan.ArtisanMaterialDataLoader;
import dev.pellavex.sympatheticjobs.common.jobs.artisan.ArtisanPoolDataLoader;
import dev.pellavex.sympatheticjobs.common.jobs.cook.CookPoolDataLoader;
import dev.pellavex.sympatheticjobs.common.provenance.LegacyWorldPolicy;
import dev.pellavex.sympatheticjobs.common.provenance.TrackedBlockPublisher;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttributes;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobProgress;
import dev.pellavex.sympatheticjobs.common.state.JobsLifecycleEvents;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Operator command surface ({@code /sympatheticjobs} and the {@code /sjobs} alias, ops-only by
 * default). Levels are clamped to the configured maximum and every applied change is
 * audit-logged here.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
@EventBusSubscriber(modid = "sympatheticjobs")
public final class JobsCommands {

    // Permission level checked on both the root literal and the alias; in vanilla, level 2 is the
    // game-master operator level.
    private static final int PERMISSION = 2;

    // Static-only holder; never instantiated.
    private JobsCommands() {}

    // Called on the event bus for RegisterCommandsEvent through the EventBusSubscriber annotation;
    // builds the whole tree, registers it, then registers the alias.
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The permission requirement on the root covers every subcommand below it, so child
        // literals only add the runtime-enabled gate where needed.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("sympatheticjobs")
            .requires(source -> source.hasPermission(PERMISSION));
        // Each helper returns an independent subtree; their order here only sets the order of
        // children on the root node.
        root.then(inspect());
        root.then(job());
        root.then(active());
        root.then(xp());
        root.then(level());
        root.then(slots());
        root.then(cooldown());
        root.then(attributes());
        root.then(firstSelection());
        root.then(config());
        root.then(compat());
        dispatcher.register(root);

        // The alias must be registered after the root, because getChild looks up the
        // already-registered "sympatheticjobs" node and would return null before it exists. The
        // alias carries its own permission check because a redirect node's requirement is
        // evaluated on the alias node itself.
        dispatcher.register(Commands.literal("sjobs")
            .requires(source -> source.hasPermission(PERMISSION))
            .redirect(dispatcher.getRoot().getChild("sympatheticjobs")));
    }

    // ----- inspect ------------------------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> inspect() {
        // Takes a single player and has no runtime-enabled gate, so inspection works even while
        // the runtime is disabled.
        return Commands.literal("inspect").then(Commands.argument("player", EntityArgument.player())
            .executes(ctx -> {
                ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                JobsPlayerState state = JobsStateManager.get(target);
                JobXpFormula formula = JobsServerConfig.xpFormula();
                CommandSourceStack source = ctx.getSource();
                // Header line: player name, owned job count against the effective slot limit, and
                // whether first selection is done.
                source.sendSuccess(() -> Component.literal(target.getGameProfile().getName()
                    + " — slots " + state.ownedJobs().size() + "/"
                    + JobsStateManager.effectiveSlotLimit(target)
                    + ", first selection " + (state.firstSelectionDone() ? "done" : "pending")), false);
                // A player without jobs still returns 1, so the command reports success; otherwise
                // the result is the owned job count.
                if (state.ownedJobs().isEmpty()) {
                    source.sendSuccess(() -> Component.literal("  (no professions)"), false);
                    return 1;
                }
                for (JobId job : state.ownedJobs()) {
                    JobProgress progress = state.progress(job);
                    // When costForLevel gives a non-finite value the progress column shows "max";
                    // otherwise, for example, progress 12.345 against a cost of 250 renders as
                    // "12.3/250".
                    double cost = formula.costForLevel(progress.level());
                    String costText = Double.isFinite(cost)
                        ? String.format("%.1f/%.0f", progress.progress(), cost) : "max";
                    // The "* " prefix marks the active job; inactive jobs get two spaces so the
                    // columns stay aligned.
                    boolean isActive = job == state.activeJob();
                    source.sendSuccess(() -> Component.literal("  " + (isActive ? "* " : "  ")
                        + job.id() + " lvl " + progress.level() + " (" + costText + ")"), false);
                }
                return state.ownedJobs().size();
            }));
    }

    // ----- job / active -------------------------------------------------------------------

    @FunctionalInterface
    private interface JobAction {
        /**
         * Per-target action signature; applyAll counts a target as affected only when this returns
         * a value greater than 0.
         */
        int run(CommandContext<CommandSourceStack> ctx, ServerPlayer target, JobId job) throws CommandSyntaxException;
    }

    // Brigadier hides nodes whose requirement fails, so while the runtime is disabled the whole
    // job branch is absent from suggestions and cannot run.
    private static LiteralArgumentBuilder<CommandSourceStack> job() {
        return Commands.literal("job").requires(source -> JobsRuntime.enabled())
            .then(Commands.literal("add")
                .then(Commands.argument("players", EntityArgument.players())
                    .then(jobArgument("job", (ctx, target, job) -> {
                        JobsPlayerState state = JobsStateManager.get(target);
                        // Both checks run before any mutation, so a rejected target stays
                        // unchanged and applyAll does not count it.
                        if (state.hasJob(job)) {
                            return feedback(ctx, target, job.id() + " already held");
                        }
                        if (!JobsStateManager.hasFreeSlot(target)) {
                            return feedback(ctx, target, "no free slot");
                        }
                        state.addJob(job);
                        state.setFirstSelectionDone(true); // operator-granted jobs close the welcome flow
                        // Reconciliation runs after both the job addition and the closed welcome
                        // flag, so it sees them together.
                        JobsStateManager.reconcileAndSync(target);
                        // The after-text "level 1" is a fixed string and is not read back from the
                        // state.
                        return audit(ctx, target, "job add " + job.id(), "-", "level 1");
                    }))))
            .then(Commands.literal("remove")
                .then(Commands.argument("players", EntityArgument.players())
                    .then(jobArgument("job", (ctx, target, job) -> {
                        JobsPlayerState state = JobsStateManager.get(target);
                        if (!state.hasJob(job)) {
                            return feedback(ctx, target, job.id() + " not held");
                        }
                        // Captured before removal so the audit records the level the job had.
                        String before = "level " + state.progress(job).level();
                        // This path removes through JobsStateManager.removeJob rather than through
                        // the state and cleanupRemovedJob as clear and set do, and no separate
                        // reconcile call follows here.
                        JobsStateManager.removeJob(target, job);
                        return audit(ctx, target, "job remove " + job.id(), before, "-");
                    }))))
            .then(Commands.literal("set")
                .then(Commands.argument("players", EntityArgument.players())
                    .then(Commands.argument("jobs", StringArgumentType.greedyString())
                        .executes(JobsCommands::setJobs))))
            .then(Commands.literal("clear")
                .then(Commands.argument("players", EntityArgument.players())
                    .executes(ctx -> forEach(ctx, target -> {
                        JobsPlayerState state = JobsStateManager.get(target);
                        String before = state.ownedJobs().toString();
                        // Iterates a copy because removeJob changes the owned collection during
                        // the loop.
                        for (JobId job : List.copyOf(state.ownedJobs())) {
                            state.removeJob(job);
                            JobsStateManager.cleanupRemovedJob(target, job);
                        }
                        // Clearing reopens first selection, the inverse of add and set, which both
                        // close it.
                        state.setFirstSelectionDone(false);
                        JobsStateManager.reconcileAndSync(target);
                        audit(ctx, target, "job clear", before, "[]");
                    }))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> active() {
        return Commands.literal("active").requires(source -> JobsRuntime.enabled())
            .then(Commands.literal("set")
                .then(Commands.argument("players", EntityArgument.players())
                    .then(jobArgument("job", (ctx, target, job) -> {
                        JobsPlayerState state = JobsStateManager.get(target);
                        // hasUsableJob is stricter than hasJob: going by the failure text, a held
                        // job locked out by the slot limit is also rejected.
                        if (!state.hasUsableJob(job)) {
                            return feedback(ctx, target, job.id() + " not held or locked by slot limit");
                        }
                        // String.valueOf renders a missing active job as "null" instead of
                        // throwing.
                        String before = String.valueOf(state.activeJob());
                        state.setActiveJob(job);
                        JobsStateManager.sync(target);
                        return audit(ctx, target, "active set", before, job.id());
                    }))));
    }

    /** Replaces the owned jobs with the given ordered list; the first listed job becomes active. */
    private static int setJobs(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Every token is parsed before any player is touched, so one unknown token aborts the
        // whole command with 0.
        String raw = StringArgumentType.getString(ctx, "jobs").trim();
        // LinkedHashSet keeps first-seen order and drops duplicates: tokens A, B, A give the set
        // [A, B], and A becomes active.
        LinkedHashSet<JobId> requested = new LinkedHashSet<>();
        // Splits on runs of commas and whitespace; after trim, a leading comma as in ",a" still
        // yields an empty first token, which the isBlank check skips.
        for (String token : raw.split("[,\\s]+")) {
            if (!token.isBlank()) {
                JobId job = JobId.byId(token).orElse(null);
                if (job == null) {
                    ctx.getSource().sendFailure(Component.translatable(
                        "command.sympatheticjobs.job_unknown", token));
                    return 0;
                }
                requested.add(job);
            }
        }
        // Input made only of separators, such as ", ,", leaves the set empty and is rejected
        // before any target is resolved.
        if (requested.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatable("command.sympatheticjobs.job_set_empty"));
            return 0;
        }
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "players");
        int affected = 0;
        for (ServerPlayer target : targets) {
            // Checked per target: with three requested jobs and an effective limit of 2, that
            // player is skipped with feedback and not counted, while other targets still proceed.
            if (requested.size() > JobsStateManager.effectiveSlotLimit(target)) {
                feedback(ctx, target, "requested jobs exceed slot limit");
                continue;
            }
            JobsPlayerState state = JobsStateManager.get(target);
            String before = state.ownedJobs().toString();
            // Only held jobs missing from the request are removed, so jobs that appear in both
            // lists are not removed first.
            for (JobId held : List.copyOf(state.ownedJobs())) {
                if (!requested.contains(held)) {
                    state.removeJob(held);
                    JobsStateManager.cleanupRemovedJob(target, held);
                }
            }
            // addJob is called for every requested job, whether it is already held or not.
            for (JobId job : requested) {
                state.addJob(job);
            }
            state.setActiveJob(requested.iterator().next()); // first listed job is active
            state.setFirstSelectionDone(true);
            JobsStateManager.reconcileAndSync(target);
            audit(ctx, target, "job set", before, requested.toString());
            affected++;
        }
        // Number of players actually updated; 0 when every target was skipped for its slot limit.
        return affected;
    }

    // ----- xp / level ---------------------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> xp() {
        // add, remove and set take an amount through jobAmountArgument; reset takes none.
        return Commands.literal("xp").requires(source -> JobsRuntime.enabled())
            .then(Commands.literal("add")
                .then(Commands.argument("players", EntityArgument.players())
                    .then(jobAmountArgument("job", (ctx, target, job) ->
                        adjustXp(ctx, target, job, XpMode.ADD)))))
            .then(Commands.literal("remove")
                .then(Commands.argument("players", EntityArgument.players())
                    .then(jobAmountArgument("job", (ctx, target, job) ->
                        adjustXp(ctx, target, job, XpMode.REMOVE)))))
            .then(Commands.literal("set")
                .then(Commands.argument("players", EntityArgument.players())
                    .then(jobAmountArgument("job", (ctx, target, job) ->
                        adjustXp(ctx, target, job, XpMode.SET)))))
            .then(Commands.literal("reset")
                .then(Commands.argument("players", EntityArgument.players())
                    .then(jobArgument("job", (ctx, target, job) -> {
                        JobsPlayerState state = JobsStateManager.get(target);
                        if (!state.hasJob(job)) {
                            return feedback(ctx, target, job.id() + " not held");
                        }
                        String before = describe(state.progress(job));
                        // INITIAL replaces both level and progress; the audit's after-text is
                        // fixed.
                        state.setProgress(job, JobProgress.INITIAL);
                        JobsStateManager.reconcileAndSync(target);
                        return audit(ctx, target, "xp reset " + job.id(), before, "level 1");
                    }))));
    }

    // Chooses how adjustXp turns the amount into a new level and progress.
    private enum XpMode { ADD, REMOVE, SET }

    private static int adjustXp(CommandContext<CommandSourceStack> ctx, ServerPlayer target,
                                JobId job, XpMode mode) throws CommandSyntaxException {
        // Bounded to 0 to 1e9 by the argument type declared in jobAmountArgument, so a negative
        // amount never reaches the modes below.
        double amount = DoubleArgumentType.getDouble(ctx, "amount");

        JobsPlayerState state = JobsStateManager.get(target);
        if (!state.hasJob(job)) {
            return feedback(ctx, target, job.id() + " not held");
        }
        JobXpFormula formula = JobsServerConfig.xpFormula();
        JobProgress before = state.progress(job);
        if (mode == XpMode.ADD) {
            // award starts from the current level and progress and returns the new level, the
            // leftover progress and how much of the amount was actually applied.
            JobXpFormula.Result result = formula.award(before.level(), before.progress(), amount);
            state.setProgress(job, new JobProgress(result.level(), result.progress()));
            // A shortfall means the max level absorbed the rest: an amount of 500 with 120 applied
            // reports "380.0 XP discarded".
            if (result.applied() < amount) {
                ctx.getSource().sendSuccess(() -> Component.literal(String.format(
                    "%.1f XP discarded: %s is at max level", amount - result.applied(), job.id())), false);
            }
        } else if (mode == XpMode.REMOVE) {
            // Converts to a cumulative total and subtracts: if reaching the current level takes
            // 300 in total and progress is 40, the total is 340, and removing 100 leaves 240 for
            // fromTotal to split back into a level and remainder. Removing 1000 floors at 0.
            double total = formula.cumulativeToReach(before.level()) + before.progress();
            JobXpFormula.Result result = formula.fromTotal(Math.max(0.0, total - amount));
            state.setProgress(job, new JobProgress(result.level(), result.progress()));
        } else {
            // SET treats the amount as cumulative XP from the start, not as progress within the
            // current level.
            JobXpFormula.Result result = formula.fromTotal(amount);
            state.setProgress(job, new JobProgress(result.level(), result.progress()));
        }
        // One reconcile for all three modes; the audit reads the after-value back from the state.
        JobsStateManager.reconcileAndSync(target);
        return audit(ctx, target, "xp " + mode.name().toLowerCase(Locale.ROOT) + " " + job.id(),
            describe(before), describe(state.progress(job)));
    }

    // The argument type bounds the level to 1..MAX_PERSISTED_LEVEL; the configured max level then
    // clamps it further.
    private static LiteralArgumentBuilder<CommandSourceStack> level() {
        return Commands.literal("level").requires(source -> JobsRuntime.enabled())
            .then(Commands.literal("set")
                .then(Commands.argument("players", EntityArgument.players())
                    .then(Commands.argument("job", JobArgument.job())
                        .then(Commands.argument("level", IntegerArgumentType.integer(1, JobProgress.MAX_PERSISTED_LEVEL))
                            .executes(ctx -> {
                                JobId job = JobArgument.getJob(ctx, "job");
                                int requested = IntegerArgumentType.getInteger(ctx, "level");
                                int max = JobsServerConfig.xpFormula().maxLevel();
                                // Computed once before looping: a request of 80 with a configured
                                // max of 50 sets and audits level 50 for every target.
                                int clamped = Math.min(max, requested);
                                // Unlike applyAll, forEach counts targets that lack the job too,
                                // so the result is the number of resolved players.
                                return forEach(ctx, target -> {
                                    JobsPlayerState state = JobsStateManager.get(target);
                                    if (!state.hasJob(job)) {
                                        feedback(ctx, target, job.id() + " not held");
                                        return;
                                    }
                                    String before = describe(state.progress(job));
                                    // Setting a level always resets in-level progress to 0.0.
                                    state.setProgress(job, new JobProgress(clamped, 0.0));
                                    JobsStateManager.reconcileAndSync(target);
                                    audit(ctx, target, "level set " + job.id(), before,
                                        "level " + clamped);
                                });
                            })))));
    }

    // ----- slots / cooldown / attribute / firstselection / config -------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> slots() {
        return Commands.literal("slots").requires(source -> JobsRuntime.enabled())
            .then(Commands.literal("global").then(Commands.literal("set")
                .then(Commands.argument("limit", IntegerArgumentType.integer(JobsPlayerState.MIN_SLOTS, JobsPlayerState.MAX_SLOTS))
                    .executes(ctx -> {
                        // Old value captured before the set so the audit line shows the change;
                        // save writes the config so it persists.
                        int before = JobsServerConfig.MAX_JOBS_GLOBAL.get();
                        int limit = IntegerArgumentType.getInteger(ctx, "limit");
                        JobsServerConfig.MAX_JOBS_GLOBAL.set(limit);
                        JobsServerConfig.MAX_JOBS_GLOBAL.save();
                        // Re-apply the limit to connected players immediately.
                        for (ServerPlayer player : ctx.getSource().getServer().getPlayerList().getPlayers()) {
                            JobsStateManager.reconcileAndSync(player);
                        }
                        // Logged directly because audit needs a target player and this change is
                        // server-wide.
                        SympatheticJobs.LOGGER.info("[AUDIT] {} set global job slots: {} -> {}",
                            ctx.getSource().getTextName(), before, limit);
                        ctx.getSource().sendSuccess(() -> Component.translatable(
                            "command.sympatheticjobs.slots_global_set", before, limit), true);
                        return 1;
                    }))))
            .then(Commands.literal("player")
                .then(Commands.literal("set")
                    .then(Commands.argument("players", EntityArgument.players())
                        .then(Commands.argument("limit", IntegerArgumentType.integer(JobsPlayerState.MIN_SLOTS, JobsPlayerState.MAX_SLOTS))
                            .executes(ctx -> {
                                int limit = IntegerArgumentType.getInteger(ctx, "limit");
                                return forEach(ctx, target -> {
                                    JobsPlayerState state = JobsStateManager.get(target);
                                    // Shows "global" when the player had no override.
                                    String before = state.slotLimitOverride().isPresent()
                                        ? String.valueOf(state.slotLimitOverride().getAsInt()) : "global";
                                    state.setSlotLimitOverride(limit);
                                    JobsStateManager.reconcileAndSync(target);
                                    audit(ctx, target, "slots player set", before, String.valueOf(limit));
                                });
                            }))))
                .then(Commands.literal("clear")
                    .then(Commands.argument("players", EntityArgument.players())
                        .executes(ctx -> forEach(ctx, target -> {
                            JobsPlayerState state = JobsStateManager.get(target);
                            // Passing null removes the override so the effective limit falls back
                            // to the global value; the audit before-text is the fixed "override"
                            // even if none was set.
                            state.setSlotLimitOverride(null);
                            JobsStateManager.reconcileAndSync(target);
                            audit(ctx, target, "slots player clear", "override", "global");
                        })))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> cooldown() {
        // inspect is read-only and ungated; only reset requires the runtime to be enabled.
        return Commands.literal("cooldown")
            .then(Commands.literal("inspect").then(Commands.argument("player", EntityArgument.player())
                .executes(ctx -> {
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                    // Runs before the state is read.
                    JobsRuntime.prepareEntity(target);
                    // Remaining time is readyAt minus the current game time, floored at 0: readyAt
                    // 1200 at time 1000 shows "200 ticks", and an expired entry shows 0.
                    long now = target.serverLevel().getGameTime();
                    Map<String, Long> cooldowns = JobsStateManager.get(target).cooldowns();
                    if (cooldowns.isEmpty()) {
                        ctx.getSource().sendSuccess(() -> Component.literal("no active cooldowns"), false);
                        return 0;
                    }
                    cooldowns.forEach((key, readyAt) -> ctx.getSource().sendSuccess(
                        () -> Component.literal("  " + key + ": "
                            + Math.max(0L, readyAt - now) + " ticks"), false));
                    return cooldowns.size();
                })))
            .then(Commands.literal("reset").requires(source -> JobsRuntime.enabled())
                .then(Commands.argument("players", EntityArgument.players())
                    .executes(ctx -> resetCooldowns(ctx, null))
                    .then(Commands.argument("ability", StringArgumentType.greedyString())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(KNOWN_COOLDOWNS, builder))
                        .executes(ctx -> resetCooldowns(ctx, StringArgumentType.getString(ctx, "ability"))))));
    }

    // Cooldown keys of the four listed jobs; reset accepts only these as a named ability and
    // offers them as suggestions.
    private static final Set<String> KNOWN_COOLDOWNS =
        Set.of(AbilityDispatcher.cooldownKey(JobId.FARMER), AbilityDispatcher.cooldownKey(JobId.COOK),
            AbilityDispatcher.cooldownKey(JobId.SHAMAN), AbilityDispatcher.cooldownKey(JobId.GUARDIAN));

    private static int resetCooldowns(CommandContext<CommandSourceStack> ctx, String ability)
        throws CommandSyntaxException {
        // A null ability means reset everything; an unknown name fails before any target is
        // touched.
        if (ability != null && !KNOWN_COOLDOWNS.contains(ability)) {
            ctx.getSource().sendFailure(Component.translatable(
                "command.sympatheticjobs.cooldown_unknown", ability));
            return 0;
        }
        return forEach(ctx, target -> {
            JobsPlayerState state = JobsStateManager.get(target);
            // Count captured before clearing so the audit shows how many cooldowns were active.
            int before = state.cooldowns().size();
            if (ability == null) {
                for (String key : state.cooldowns().keySet()) {
                    state.clearCooldown(key);
                }
            } else {
                state.clearCooldown(ability);
            }
            // Only cooldown data is synced here, not the full state.
            JobsStateManager.syncCooldowns(target);
            audit(ctx, target, ability == null ? "cooldown reset" : "cooldown reset " + ability,
                before + " active", state.cooldowns().size() + " active");
        });
    }

    // An attribute holder together with the inclusive range allowed for its base value.
    private record AttributeRule(Holder<Attribute> attribute, double min, double max) {}

    private static LiteralArgumentBuilder<CommandSourceStack> attributes() {
        // get is read-only and ungated; set and clear require the runtime to be enabled.
        return Commands.literal("attributes")
            .then(Commands.literal("get").then(Commands.argument("player", EntityArgument.player())
                .then(attributeArgument().executes(ctx -> {
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                    String name = StringArgumentType.getString(ctx, "attribute");
                    AttributeRule rule = attributeRule(name);
                    if (rule == null) {
                        return unknownAttribute(ctx, name);
                    }
                    // getAttribute returns null when the player has no instance of that attribute;
                    // that case is reported the same way as an unknown name.
                    AttributeInstance instance = target.getAttribute(rule.attribute());
                    if (instance == null) {
                        return unknownAttribute(ctx, name);
                    }
                    ctx.getSource().sendSuccess(() -> Component.translatable(
                        "command.sympatheticjobs.attribute_get",
                        target.getDisplayName(), name, instance.getBaseValue(), instance.getValue()), false);
                    return 1;
                }))))
            .then(Commands.literal("set").requires(source -> JobsRuntime.enabled())
                .then(Commands.argument("players", EntityArgument.players())
                    .then(attributeArgument()
                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(-100.0, 100.0))
                            .executes(ctx -> setAttribute(ctx, false))))))
            .then(Commands.literal("clear").requires(source -> JobsRuntime.enabled())
                .then(Commands.argument("players", EntityArgument.players())
                    .then(attributeArgument().executes(ctx -> setAttribute(ctx, true)))));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> attributeArgument() {
        // word accepts any token; the suggestions are only hints, and attributeRule does the real
        // validation.
        return Commands.argument("attribute", StringArgumentType.word())
            .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                List.of("jobs_xp_gain", "cooldown_reduction"), builder));
    }

    private static int setAttribute(CommandContext<CommandSourceStack> ctx, boolean clear)
        throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "attribute");
        AttributeRule rule = attributeRule(name);
        if (rule == null) {
            return unknownAttribute(ctx, name);
        }
        // Clearing writes a base value of 0.0 and runs the same range check, which 0.0 passes for
        // both rules.
        double value = clear ? 0.0 : DoubleArgumentType.getDouble(ctx, "value");
        // For example, cooldown_reduction 1.5 is rejected because its max is 1.0, while
        // jobs_xp_gain 50 is accepted.
        if (!Double.isFinite(value) || value < rule.min() || value > rule.max()) {
            ctx.getSource().sendFailure(Component.translatable(
                "command.sympatheticjobs.attribute_range", name, rule.min(), rule.max()));
            return 0;
        }
        return forEach(ctx, target -> {
            AttributeInstance instance = target.getAttribute(rule.attribute());
            // Players without the attribute are skipped silently but still count in forEach's
            // result.
            if (instance != null) {
                double before = instance.getBaseValue();
                instance.setBaseValue(value);
                audit(ctx, target, "attribute " + (clear ? "clear " : "set ") + name,
                    String.valueOf(before), String.valueOf(value));
            }
        });
    }

    // Maps a command name to its attribute and allowed range; any other name returns null, which
    // callers report as unknown.
    private static AttributeRule attributeRule(String name) {
        return switch (name) {
            case "jobs_xp_gain" -> new AttributeRule(JobsAttributes.JOBS_XP_GAIN, -1.0, 100.0);
            case "cooldown_reduction" -> new AttributeRule(JobsAttributes.COOLDOWN_REDUCTION, -1.0, 1.0);
            default -> null;
        };
    }

    private static int unknownAttribute(CommandContext<CommandSourceStack> ctx, String name) {
        ctx.getSource().sendFailure(Component.translatable(
            "command.sympatheticjobs.attribute_unknown", name));
        return 0;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> firstSelection() {
        return Commands.literal("firstselection").requires(source -> JobsRuntime.enabled())
            .then(Commands.literal("reset").then(Commands.argument("players", EntityArgument.players())
                .executes(ctx -> forEach(ctx, target -> {
                    // The flag is cleared and synced first, so the prompt check sees the pending
                    // state.
                    JobsStateManager.get(target).setFirstSelectionDone(false);
                    JobsStateManager.sync(target);
                    JobsLifecycleEvents.promptFirstSelectionIfNeeded(target);
                    audit(ctx, target, "firstselection reset", "done", "pending");
                }))))
            .then(Commands.literal("complete").then(Commands.argument("players", EntityArgument.players())
                .executes(ctx -> forEach(ctx, target -> {
                    // Completing only sets the flag and syncs; no prompt is involved.
                    JobsStateManager.get(target).setFirstSelectionDone(true);
                    JobsStateManager.sync(target);
                    audit(ctx, target, "firstselection complete", "pending", "done");
                }))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> config() {
        return Commands.literal("config")
            .then(Commands.literal("validate").executes(ctx -> {
                // Prints the XP curve parameters plus the curve value at the max level and the
                // total XP needed to reach it.
                JobXpFormula formula = JobsServerConfig.xpFormula();
                ctx.getSource().sendSuccess(() -> Component.literal(String.format(
                    "XP curve: base %.0f, linear %.0f, quadratic %.0f, max level %d "
                        + "(curve value at max = %.0f, total to max = %.0f)",
                    formula.base(), formula.linear(), formula.quadratic(), formula.maxLevel(),
                    formula.formulaValue(formula.maxLevel()), formula.cumulativeToReach(formula.maxLevel()))), false);
                // Number of jobs with datapack overrides, out of all jobs in JobId.ALL.
                JobsDataSnapshot snapshot = JobsDataLoader.active();
                ctx.getSource().sendSuccess(() -> Component.literal(
                    "Datapack overrides active for " + snapshot.size() + " of " + JobId.ALL.length + " jobs"), false);
                // Each report sends its findings to the source and returns how many there were;
                // the four counts are summed.
                int findings = JobsDataLoader.lastReport().report(ctx.getSource());
                findings += ArtisanPoolDataLoader.lastReport().report(ctx.getSource());
                findings += ArtisanMaterialDataLoader.lastReport().report(ctx.getSource());
                findings += CookPoolDataLoader.lastReport().report(ctx.getSource());
                // The extra 1 keeps the result positive even when there are no findings.
                return findings + 1;
            }))
            .then(Commands.literal("reload").executes(ctx -> {
                var source = ctx.getSource();
                MinecraftServer server = source.getServer();
                source.sendSuccess(() -> Component.translatable("command.sympatheticjobs.reload_started"), true);
                // The reload completes later; server.execute moves the completion handling back
                // onto the server thread before it touches players or sends messages.
                server.reloadResources(server.getPackRepository().getSelectedIds())
                    .whenComplete((unused, error) -> server.execute(() -> {
                        // On failure the handler logs and reports, then returns early, so tracked
                        // blocks are not republished and players are not reconciled.
                        if (error != null) {
                            SympatheticJobs.LOGGER.error("Sympathetic Jobs resource reload failed", error);
                            source.sendFailure(Component.translatable("command.sympatheticjobs.reload_failed"));
                            return;
                        }
                        // Re-publish tracked blocks after a successful reload.
                        TrackedBlockPublisher.publish();
                        // Re-apply state to connected players.
                        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                            JobsStateManager.reconcileAndSync(player);
                        }
                        // Only JobsDataLoader's report decides whether the message says the reload
                        // was rolled back.
                        JobsValidationReport report = JobsDataLoader.lastReport();
                        source.sendSuccess(() -> Component.translatable(report.hasErrors()
                            ? "command.sympatheticjobs.reload_rolled_back"
                            : "command.sympatheticjobs.reload_complete"), true);
                    }));
                // Returns as soon as the reload starts; the result is reported later by the
                // completion handler.
                return 1;
            }))
            // Persistent operator acknowledgement for legacy worlds; enables miner rewards.
            .then(Commands.literal("acknowledge-legacy-world").executes(ctx -> {
                // Acknowledges for the source's level; a false result is reported as a failure and
                // returns 0.
                if (!LegacyWorldPolicy.acknowledge(ctx.getSource().getLevel())) {
                    ctx.getSource().sendFailure(Component.literal(
                        "Could not persist the legacy-world acknowledgement. Check the server log and world-directory permissions."));
                    return 0;
                }
                ctx.getSource().sendSuccess(() -> Component.literal(
                    "Legacy-world provenance risk acknowledged persistently for this save and all its dimensions. "
                        + "Miner rewards are enabled; blocks placed before installation may count as natural."), true);
                return 1;
            }));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> compat() {
        return Commands.literal("compat").then(Commands.literal("report").executes(ctx -> {
            // Each report line is sent indented, and the line count is returned.
            List<String> lines = CompatRegistry.report();
            for (String line : lines) {
                ctx.getSource().sendSuccess(() -> Component.literal("  " + line), false);
            }
            return lines.size();
        }));
    }

    // The executes sits on the job node, so the job is the last argument and every target goes
    // through applyAll.
    private static RequiredArgumentBuilder<CommandSourceStack, ?> jobArgument(String name, JobAction action) {
        return Commands.argument(name, JobArgument.job()).executes(ctx -> applyAll(ctx, name, action));
    }

    // Only the amount node executes, so a job without an amount is incomplete input.
    private static RequiredArgumentBuilder<CommandSourceStack, ?> jobAmountArgument(String name, JobAction action) {
        return Commands.argument(name, JobArgument.job())
            .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.0, 1_000_000_000.0))
                .executes(ctx -> applyAll(ctx, name, action)));
    }

    // Counts only targets whose action returned more than 0: feedback returns 0 and audit returns
    // 1.
    private static int applyAll(CommandContext<CommandSourceStack> ctx, String name, JobAction action)
        throws CommandSyntaxException {
        JobId job = JobArgument.getJob(ctx, name);
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "players");
        int affected = 0;
        for (ServerPlayer target : targets) {
            affected += action.run(ctx, target, job) > 0 ? 1 : 0;
        }
        return affected;
    }

    // Counts every resolved target, whether or not the action changed anything.
    private static int forEach(CommandContext<CommandSourceStack> ctx, Consumer<ServerPlayer> action)
        throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "players");
        for (ServerPlayer target : targets) {
            action.accept(target);
        }
        return targets.size();
    }

    // For example, level 4 with progress 12.345 becomes "level 4 (12.3)".
    private static String describe(JobProgress progress) {
        return String.format("level %d (%.1f)", progress.level(), progress.progress());
    }

    // Prefixes the player name so multi-target output shows who failed; returning 0 keeps applyAll
    // from counting the target.
    private static int feedback(CommandContext<CommandSourceStack> ctx, ServerPlayer target, String message) {
        ctx.getSource().sendFailure(Component.literal(target.getGameProfile().getName() + ": " + message));
        return 0;
    }

    // Logs at info with the [AUDIT] prefix, then sends success with broadcast set to true so other
    // operators see the change; returns 1 for applyAll's count.
    private static int audit(CommandContext<CommandSourceStack> ctx, ServerPlayer target,
                             String command, String before, String after) {
        String executor = ctx.getSource().getTextName();
        SympatheticJobs.LOGGER.info("[AUDIT] {} ran '{}' on {}: {} -> {}",
            executor, command, target.getGameProfile().getName(), before, after);
        ctx.getSource().sendSuccess(() -> Component.literal(target.getGameProfile().getName()
            + ": " + command + " (" + before + " -> " + after + ")"), true);
        return 1;
    }
}
