package dev.pellavex.sympatheticjobs.common.jobs.shaman;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobLevelTables;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttachments;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Shaman healing XP: a heal received inside an attribution scope earns the attributed Shaman
 * 1 XP per health point actually restored, when the healed entity is the Shaman, one of the
 * Shaman's friends, or the Shaman's own tamed animal.
 *
 * <p>Regeneration cycles are attributed to the Shaman recorded for the target's regeneration,
 * or else to the caster of a matching regeneration entry in the target's pause state.
 */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class HealingAttribution {
    private HealingAttribution() {}

    /**
     * Caps the regeneration source table. Past this size, new targets are not recorded.
     */
    private static final int MAX_REGEN_SOURCES = 2048;

    private record RegenerationSource(UUID shaman, long expires) {}

    /**
     * One source per target UUID across all levels; a later record replaces an earlier one.
     */
    private static final Map<UUID, RegenerationSource> REGENERATION = new HashMap<>();
    // Per-thread stack of attribution scopes; the innermost scope owns a heal.
    private static final ThreadLocal<Deque<Optional<UUID>>> CURRENT =
            ThreadLocal.withInitial(ArrayDeque::new);

    /** Runs {@code action} with its heals attributed to {@code shaman}. */
    public static void runAttributed(ServerPlayer shaman, Runnable action) {
        beginDirect(shaman);
        // The finally block pops the scope even if the action throws, keeping the stack balanced.
        try {
            action.run();
        } finally {
            endDirect();
        }
    }

    /**
     * Opens a direct attribution scope without a lambda allocation. The caller is responsible for
     * pairing every call with {@link #endDirect()}.
     */
    public static void beginDirect(ServerPlayer shaman) {
        CURRENT.get().push(Optional.of(shaman.getUUID()));
    }

    public static void endDirect() {
        Deque<Optional<UUID>> stack = CURRENT.get();
        // Tolerates an unmatched end on an empty stack.
        if (!stack.isEmpty()) stack.pop();
        // An empty stack is dropped from the thread; the next get creates a fresh deque.
        if (stack.isEmpty()) CURRENT.remove();
    }

    /**
     * Records {@code shaman} as the source of the target's regeneration for {@code durationTicks}.
     * When the table is full, expired entries are purged first; if it is still full, nothing is
     * recorded.
     */
    public static void recordRegeneration(LivingEntity target, ServerPlayer shaman, int durationTicks) {
        // Client-side targets and non-positive durations are ignored.
        if (!(target.level() instanceof ServerLevel level) || durationTicks <= 0) return;
        long now = level.getGameTime();
        // Updating an already tracked target is allowed even when the table is full.
        if (REGENERATION.size() >= MAX_REGEN_SOURCES && !REGENERATION.containsKey(target.getUUID())) {
            // An entry with expires <= now is expired, matching the expires > now validity check
            // in beginRegenerationTick.
            REGENERATION.entrySet().removeIf(entry -> entry.getValue().expires() <= now);
            if (REGENERATION.size() >= MAX_REGEN_SOURCES) return;
        }
        // Replaces any earlier Shaman recorded for this target.
        REGENERATION.put(target.getUUID(), new RegenerationSource(shaman.getUUID(), now + durationTicks));
    }

    /**
     * Opens the attribution scope for one regeneration cycle; {@link #endRegenerationTick()}
     * closes it. The attribution is a REQUEST; the eligibility check in {@link #onHeal} decides
     * whether it yields XP.
     */
    public static void beginRegenerationTick(LivingEntity target) {
        Optional<UUID> resolved = Optional.empty();
        RegenerationSource attribution = REGENERATION.get(target.getUUID());
        if (attribution != null) {
            long now = target.level().getGameTime();
            if (attribution.expires() > now) {
                resolved = Optional.of(attribution.shaman());
            } else {
                // Expired entries are removed lazily when looked up.
                REGENERATION.remove(target.getUUID());
            }
        }
        // Without a recorded source, fall back to the first unpaused regeneration entry in the
        // pause state whose amplifier matches the live effect and whose duration is within two
        // ticks of it; its caster, if any, becomes the source.
        if (resolved.isEmpty()
                && JobsRuntime.enabled()
                && target.hasData(JobsAttachments.PAUSE_STATE.get())) {
            MobEffectInstance live = target.getEffect(MobEffects.REGENERATION);
            if (live != null) {
                // For example, a live effect with 198 ticks left matches an entry at 200, but not
                // one at 201.
                resolved = target.getData(JobsAttachments.PAUSE_STATE.get()).effects().stream()
                        .filter(e -> !e.paused()
                                && e.effect().equals(ResourceLocation.parse("minecraft:regeneration"))
                                && e.amplifier() == live.getAmplifier()
                                && Math.abs((long) e.duration() - live.getDuration()) <= 2L)
                        .findFirst()
                        .flatMap(e -> e.caster());
            }
        }
        // Pushed even when empty. This keeps the pop in endRegenerationTick balanced, and an empty
        // scope masks any outer attribution.
        CURRENT.get().push(resolved);
    }

    public static void endRegenerationTick() {
        endDirect();
    }

    /** Converts accepted heal amounts into Shaman XP. LOWEST so it sees the final heal amount. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHeal(LivingHealEvent event) {
        Deque<Optional<UUID>> stack = CURRENT.get();
        // No XP when there is no scope, or when the innermost scope has no Shaman.
        if (stack.isEmpty() || stack.peek().isEmpty()) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        // The Shaman must be online; heals attributed to an offline player earn nothing.
        ServerPlayer shaman = level.getServer().getPlayerList().getPlayer(stack.peek().get());
        LivingEntity healed = event.getEntity();
        if (shaman == null || !eligible(shaman, healed)) return;
        // Only missing health counts. With max 20, health 17 and a heal of 5, the Shaman earns 3
        // XP.
        double effective = Math.min(event.getAmount(), Math.max(0, healed.getMaxHealth() - healed.getHealth()));
        if (effective > 0) {
            JobsStateManager.awardXp(shaman, JobId.SHAMAN, effective * JobLevelTables.SHAMAN_XP_PER_HEAL_POINT);
        }
    }

    /** Recipient rule: the Shaman, a friend from either Shaman friend list, or the Shaman's own tame. */
    private static boolean eligible(ServerPlayer shaman, LivingEntity target) {
        JobsPlayerState state = JobsStateManager.get(shaman);
        if (!state.hasUsableJob(JobId.SHAMAN)) return false;
        if (target == shaman) return true;
        if (state.friends(JobId.SHAMAN, false).contains(target.getUUID())) return true;
        if (state.friends(JobId.SHAMAN, true).contains(target.getUUID())) return true;
        // A tame with no owner never matches.
        return target instanceof TamableAnimal tame
                && shaman.getUUID().equals(tame.getOwnerUUID());
    }

    /** A new regeneration voids the recorded source unless it comes from that same Shaman. */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (event.getEffectInstance().getEffect() != MobEffects.REGENERATION) return;
        RegenerationSource existing = REGENERATION.get(event.getEntity().getUUID());
        // Any other source, including a non-player or absent one, clears the recorded Shaman.
        if (existing == null
                || (event.getEffectSource() instanceof ServerPlayer player
                        && existing.shaman().equals(player.getUUID()))) return;
        REGENERATION.remove(event.getEntity().getUUID());
    }

    /**
     * Runs last, so a removal canceled by any other listener keeps the recorded source.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (!event.isCanceled() && event.getEffect() == MobEffects.REGENERATION) {
            REGENERATION.remove(event.getEntity().getUUID());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (!event.isCanceled()
                && event.getEffectInstance().getEffect() == MobEffects.REGENERATION) {
            REGENERATION.remove(event.getEntity().getUUID());
        }
    }

    /** Drops every entry with the player as target or as the attributed Shaman. */
    public static void forget(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // Removes the entry where the player is the target, then every entry where the player is
        // the attributed Shaman.
        REGENERATION.remove(uuid);
        for (Iterator<Map.Entry<UUID, RegenerationSource>> entries
                = REGENERATION.entrySet().iterator(); entries.hasNext();) {
            if (entries.next().getValue().shaman().equals(uuid)) entries.remove();
        }
    }
}
