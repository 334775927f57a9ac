/*
 * Cleanse casting and the immunity it leaves behind. cast gathers the caster plus reachable Shaman
 * friends, strips each one's harmful effects, and stores a per-target immunity window, listing the
 * removed effect ids, in the caster's state. It then buffs every target and awards XP once if
 * anything was removed. onEffectApplicable later reads those windows from each eligible Shaman on
 * the same level to refuse reapplication of exactly those effects, so the window kind string is
 * the shared key between writer and reader.
 */
package dev.pellavex.sympatheticjobs.common.jobs.shaman;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.friend.FriendSelection;
import dev.pellavex.sympatheticjobs.common.job.JobLevelTables;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.runtime.JobsOwnedEffects;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.ActiveWindow;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import dev.fatsanfatih.sympatheticattributes.api.source.DeathBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Cleanse: remove harmful effects from the caster and the reachable Shaman friends. If anything
 * was removed the Shaman earns 20 XP. All targets then receive short Regeneration II, Resistance
 * II and, when Sympathetic Attributes is ready, a timed mana regeneration bonus.
 *
 * <p>Each cleansed target also gets a server-side immunity window against exactly the effects
 * removed from it, enforced in {@link #onEffectApplicable}.
 */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class CleanseAbility {
    /**
     * isImmune matches only windows whose kind equals this string, so cast and isImmune must use
     * the same value.
     */
    public static final String IMMUNITY_WINDOW = "shaman_immunity";

    private CleanseAbility() {}

    /**
     * Returns false only when the runtime is disabled; otherwise true even when nothing was
     * cleansed. The level argument drives immunity length, buff duration and mana bonus through
     * JobValues.
     */
    public static boolean cast(ServerPlayer player, int level) {
        if (!JobsRuntime.enabled()) return false;
        List<LivingEntity> targets = new ArrayList<>();
        // The caster comes first and is always a target, even with no reachable friends.
        targets.add(player);
        targets.addAll(FriendSelection.resolveReachable(player, JobId.SHAMAN));
        int cleansed = 0;
        JobsPlayerState state = JobsStateManager.get(player);
        long now = player.serverLevel().getGameTime();
        // The end is absolute game time: at now 1000 with shamanImmunityTicks returning 200, the
        // window runs until tick 1200.
        long immunityEnd = now + JobValues.shamanImmunityTicks(level);
        for (LivingEntity target : targets) {
            List<String> removedIds = cleanse(target);
            // Summed across all targets, this count only gates the XP award at the end.
            cleansed += removedIds.size();
            if (!removedIds.isEmpty()) {
                // One window per cleansed target, stored on the caster's state, covering only that
                // target's UUID and only the ids removed from it.
                state.addWindow(new ActiveWindow(IMMUNITY_WINDOW, now, immunityEnd, List.of(target.getUUID()), removedIds));
            }
        }
        // The same duration serves both buffs and the timed mana grant.
        int duration = JobValues.shamanCleanseBuffTicks(level);
        for (LivingEntity target : targets) {
            // Amplifier 1 is level II.
            applyIfStronger(target, MobEffects.REGENERATION, duration, 1);
            applyIfStronger(target, MobEffects.DAMAGE_RESISTANCE, duration, 1);
        }
        double manaRegenerationBonus = JobValues.shamanManaRegenBonus(level);
        // When the API is not ready only the mana grant is skipped; the buffs above still apply.
        if (SympatheticAttributesApi.isReady()) {
            for (LivingEntity target : targets) {
                SympatheticAttributesApi.grants().grantTimed(
                        target, JobId.SHAMAN.grantSource("mana_regeneration_bonus"),
                        ResourceLocation.fromNamespaceAndPath(
                                "sympathetic_attributes", "mana_regeneration_bonus"),
                        manaRegenerationBonus, ModifierOpType.ADD_VALUE,
                        duration, DeathBehavior.REMOVE_ON_DEATH);
            }
        }
        // XP is flat per cast: removing one effect or ten earns the same award.
        if (cleansed > 0) {
            JobsStateManager.awardXp(player, JobId.SHAMAN, JobLevelTables.SHAMAN_XP_PER_CLEANSE);
        }
        return true;
    }

    private static List<String> cleanse(LivingEntity target) {
        List<String> removedIds = new ArrayList<>();
        // Harmful effects are collected first and removed afterwards so the active-effect
        // collection is not modified while it is being iterated.
        List<Holder<MobEffect>> harmful = new ArrayList<>();
        for (MobEffectInstance instance : target.getActiveEffects()) {
            if (instance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                harmful.add(instance.getEffect());
            }
        }
        for (Holder<MobEffect> effect : harmful) {
            // An effect whose removal returns false is not recorded and so gets no immunity.
            if (target.removeEffect(effect)) {
                ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(effect.value());
                // An effect with no registry key is skipped; duplicate ids are stored once.
                if (id != null && !removedIds.contains(id.toString())) removedIds.add(id.toString());
            }
        }
        return List.copyOf(removedIds);
    }

    /** Skips the buff when a higher amplifier, or the same amplifier for longer, is active. */
    private static void applyIfStronger(LivingEntity target, Holder<MobEffect> effect, int duration, int amplifier) {
        MobEffectInstance existing = target.getEffect(effect);
        if (existing != null && (existing.getAmplifier() > amplifier
                || (existing.getAmplifier() == amplifier && existing.getDuration() > duration))) {
            return;
        }
        // Flags are not ambient, visible particles, shown icon.
        JobsOwnedEffects.apply(target, new MobEffectInstance(effect, duration, amplifier, false, true, true));
    }

    /** Whether this beneficiary is inside an active immunity window for this effect (server-side). */
    public static boolean isImmune(JobsPlayerState state, long gameTime, UUID target, ResourceLocation effectId) {
        // Expired windows are only skipped here, not removed.
        for (ActiveWindow window : state.activeWindows()) {
            if (window.kind().equals(IMMUNITY_WINDOW) && !window.isExpired(gameTime)
                    && window.covers(target) && window.values().contains(effectId.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enforces the immunity: a harmful effect is denied when any Shaman on the same level, for
     * whom the target is themself or a reachable friend, holds an active immunity window covering
     * the target and that effect. Beneficial effects are never affected.
     */
    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (!JobsRuntime.enabled()) return;
        MobEffectInstance instance = event.getEffectInstance();
        LivingEntity target = event.getEntity();
        // Beneficial and neutral effects pass untouched.
        if (instance.getEffect().value().getCategory() != MobEffectCategory.HARMFUL) return;
        if (!(target.level() instanceof ServerLevel level)) return;
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value());
        // An unregistered effect can never match a stored id, so it is allowed.
        if (id == null) return;
        long now = level.getGameTime();
        // Every online player is scanned on each harmful application, so cost grows with player
        // count.
        for (ServerPlayer shaman : level.getServer().getPlayerList().getPlayers()) {
            // Only living, non-spectator Shamans on the target's own level can grant immunity.
            if (!shaman.isAlive() || shaman.level() != level || shaman.isSpectator()) continue;
            JobsRuntime.prepareEntity(shaman);
            JobsPlayerState state = JobsStateManager.get(shaman);
            if (!state.hasUsableJob(JobId.SHAMAN)) continue;
            // Friendship is checked now, not at cast time, so a target no longer reachable loses
            // its immunity even inside an active window.
            if (target != shaman && !FriendSelection.isReachableFriend(shaman, JobId.SHAMAN, target)) continue;
            if (isImmune(state, now, target.getUUID(), id)) {
                // The first matching Shaman denies the effect and ends the scan.
                event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
                return;
            }
        }
    }
}
