package dev.pellavex.sympatheticjobs.common.jobs.shaman;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.friend.FriendSelection;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.runtime.JobsOwnedEffects;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;
import dev.pellavex.sympatheticjobs.common.util.SquareArea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

/** Shaman item mechanics:
 *  <ul>
 *    <li>A Shaman eating a golden apple shares every apple effect that the apple granted
 *        or improved on the Shaman with reachable friends, at the Shaman's resulting
 *        amplifier and duration, but never downgrades a friend's existing effect.</li>
 *    <li>A Shaman drinking or throwing a healing potion (HEAL or REGENERATION) applies its
 *        effects, scaled by the Shaman's level, to the Shaman and reachable friends inside a
 *        square area around the Shaman or the impact point.</li>
 *  </ul>
 *  State is keyed by player UUID. */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class ShamanShareHandler {
    private ShamanShareHandler() {}

    /** Snapshot of the Shaman's apple effects taken when eating started. */
    private record AppleSnapshot(Map<Holder<MobEffect>, EffectBefore> effects) {}
    /**
     * Absence is carried by present; the -1 amplifier and 0 duration are filler that the
     * comparison in shareAppleChanges never reads when present is false.
     */
    private record EffectBefore(boolean present, int amplifier, int duration) {}

    /** Bound the temporary before-use state even if an unusual UseItem lifecycle drops its
     *  final event. */
    private static final int MAX_SNAPSHOTS = 512;

    /** In-progress golden-apple uses, keyed by the Shaman's UUID. */
    private static final Map<UUID, AppleSnapshot> APPLE_START = new HashMap<>();

    @SubscribeEvent
    public static void onStartUsingItem(LivingEntityUseItemEvent.Start event) {
        if (!JobsRuntime.enabled()) return;
        if (!(event.getEntity() instanceof ServerPlayer shaman)) return;
        if (!JobsStateManager.get(shaman).hasUsableJob(JobId.SHAMAN)) return;
        if (!isGoldenApple(event.getItem())) return;

        // Record every effect the apple gives, so onFinishUsingItem can tell which ones the
        // Shaman genuinely gained or improved (vs. ones already present and stronger/longer).
        if (APPLE_START.size() >= MAX_SNAPSHOTS && !APPLE_START.containsKey(shaman.getUUID())) {
            // Orphaned entries are disposable bookkeeping. Clearing only on a new insertion
            // keeps the memory bounded without cleanup work on every normal use.
            APPLE_START.clear();
        }
        Map<Holder<MobEffect>, EffectBefore> before = new LinkedHashMap<>();
        for (Holder<MobEffect> effect : appleEffects(event.getItem())) {
            MobEffectInstance existing = shaman.getEffect(effect);
            before.put(effect, existing == null
                    ? new EffectBefore(false, -1, 0)
                    : new EffectBefore(true, existing.getAmplifier(), existing.getDuration()));
        }
        // The snapshot stores one entry per effect this apple can grant, whether or not the Shaman
        // already has it; the UUID key means a new use replaces any earlier entry.
        APPLE_START.put(shaman.getUUID(), new AppleSnapshot(Map.copyOf(before)));
    }

    @SubscribeEvent
    public static void onStopUsingItem(LivingEntityUseItemEvent.Stop event) {
        // Interrupted item use -> no share.
        APPLE_START.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onFinishUsingItem(LivingEntityUseItemEvent.Finish event) {
        if (!JobsRuntime.enabled()) return;
        if (!(event.getEntity() instanceof ServerPlayer shaman)) return;
        if (!(shaman.level() instanceof ServerLevel level)) return;

        // Removed before the job check so the snapshot is consumed even when the Shaman can no
        // longer use the job, or the finished item is not an apple.
        AppleSnapshot apple = APPLE_START.remove(shaman.getUUID());
        JobsPlayerState state = JobsStateManager.get(shaman);
        if (!state.hasUsableJob(JobId.SHAMAN)) return;

        ItemStack used = event.getItem();
        if (isGoldenApple(used)) {
            // A null snapshot means eating began without a usable job, or the snapshot was cleared
            // by the size cap, so nothing is shared.
            if (apple != null) shareAppleChanges(shaman, apple);
        } else if (isHealingPotion(used)) {
            applyHealingArea(level, shaman, shaman.position(),
                    state.progress(JobId.SHAMAN).level(), used);
        }
        // Every other item (food etc.) passes through untouched.
    }

    private static void shareAppleChanges(ServerPlayer shaman, AppleSnapshot snapshot) {
        List<MobEffectInstance> gained = new ArrayList<>();
        for (var entry : snapshot.effects().entrySet()) {
            MobEffectInstance current = shaman.getEffect(entry.getKey());
            EffectBefore before = entry.getValue();
            // Changed means newly present, a higher amplifier, or the same amplifier with a longer
            // duration. Example: amplifier 0 for 100 ticks before and amplifier 0 for 2400 ticks
            // after counts as changed. A lower amplifier with a longer duration does not.
            boolean changed = current != null && (!before.present()
                    || current.getAmplifier() > before.amplifier()
                    || (current.getAmplifier() == before.amplifier()
                        && current.getDuration() > before.duration()));
            // Only effects the apple newly granted or improved are shared.
            if (changed) {
                // Copied so later changes to the Shaman's own instance do not alter what friends
                // receive.
                gained.add(new MobEffectInstance(current));
                if (current.getEffect() == MobEffects.REGENERATION) {
                    HealingAttribution.recordRegeneration(shaman, shaman, current.getDuration());
                }
            }
        }
        if (gained.isEmpty()) return;

        for (LivingEntity friend : FriendSelection.resolveReachable(shaman, JobId.SHAMAN)) {
            for (MobEffectInstance instance : gained) {
                // Skip friends that already have an equal or stronger effect.
                MobEffectInstance existing = friend.getEffect(instance.getEffect());
                // This is the Shaman-side rule reversed, except that an equal duration also counts
                // as already covered.
                if (existing != null
                        && (existing.getAmplifier() > instance.getAmplifier()
                            || (existing.getAmplifier() == instance.getAmplifier()
                                && existing.getDuration() >= instance.getDuration()))) {
                    continue;
                }
                // Regeneration is attributed only when apply reports that the effect was applied.
                if (JobsOwnedEffects.apply(friend, new MobEffectInstance(instance), shaman)
                        && instance.getEffect() == MobEffects.REGENERATION) {
                    HealingAttribution.recordRegeneration(friend, shaman, instance.getDuration());
                }
            }
        }
    }

    /** Applies the potion's effects, with level-scaled potency and duration, to the Shaman
     *  and reachable friends inside the square area around {@code centre}. */
    private static void applyHealingArea(ServerLevel level, ServerPlayer shaman, Vec3 centre,
                                         int shamanLevel, ItemStack potion) {
        PotionContents contents = potion.get(DataComponents.POTION_CONTENTS);
        if (contents == null) return;
        int radius = JobValues.shamanHealAreaRadius(shamanLevel);
        int durationMultiplier = JobValues.shamanHealDurationMultiplier(shamanLevel);
        int potencyMultiplier = JobValues.shamanHealPotencyMultiplier(shamanLevel);

        List<LivingEntity> eligible = new ArrayList<>();
        // The Shaman is always eligible, but like friends is still subject to the area check.
        eligible.add(shaman);
        eligible.addAll(FriendSelection.resolveReachable(shaman, JobId.SHAMAN));

        for (LivingEntity target : eligible) {
            // centre is the drinker's position or the splash impact point, so a thrown potion can
            // miss the thrower.
            if (!SquareArea.contains(centre, radius, target.position())) continue;
            for (MobEffectInstance instance : contents.getAllEffects()) {
                // Potion levels (amplifier + 1) are multiplied, then converted back to an
                // amplifier. Example: level II (amplifier 1) with multiplier 3 gives level 6,
                // amplifier 5. With multiplier 0, max keeps the amplifier at 0.
                int scaledAmp = Math.max(0, (instance.getAmplifier() + 1) * potencyMultiplier - 1);
                if (instance.getEffect().value().isInstantenous()) {
                    // Instant effects are applied directly, attributed to the Shaman.
                    HealingAttribution.runAttributed(shaman, () ->
                            instance.getEffect().value().applyInstantenousEffect(
                                    shaman, shaman, target, scaledAmp, 1.0));
                    continue;
                }
                // Example: 900 ticks with multiplier 2 gives 1800 ticks. Amplifier and duration
                // are scaled separately.
                int duration = instance.getDuration() * durationMultiplier;
                if (JobsOwnedEffects.apply(target, new MobEffectInstance(
                                instance.getEffect(), duration, scaledAmp,
                                instance.isAmbient(), instance.isVisible(), instance.showIcon()), shaman)
                        && instance.getEffect() == MobEffects.REGENERATION) {
                    HealingAttribution.recordRegeneration(target, shaman, duration);
                }
            }
        }
    }

    /** Shaman-thrown healing potions are consumed by our AoE: cancel the vanilla impact
     *  and play the splash visuals ourselves; other projectiles and potions are untouched. */
    @SubscribeEvent
    public static void onPotionSplash(ProjectileImpactEvent event) {
        if (!JobsRuntime.enabled()) return;
        if (!(event.getProjectile() instanceof ThrownPotion potion)) return;
        if (!(potion.level() instanceof ServerLevel level)) return;
        if (!(potion.getOwner() instanceof ServerPlayer shaman)) return;

        JobsPlayerState state = JobsStateManager.get(shaman);
        ItemStack thrown = potion.getItem();
        if (!state.hasUsableJob(JobId.SHAMAN) || !isHealingPotion(thrown)) return;

        Vec3 impact = event.getRayTraceResult().getLocation();
        applyHealingArea(level, shaman, impact, state.progress(JobId.SHAMAN).level(), thrown);
        // Splash particles (levelEvent 2002) and break sound, color taken from the thrown potion.
        PotionContents contents = thrown.getOrDefault(DataComponents.POTION_CONTENTS,
                PotionContents.EMPTY);
        level.levelEvent(2002, BlockPos.containing(impact), contents.getColor());
        level.playSound(null, BlockPos.containing(impact),
                SoundEvents.SPLASH_POTION_BREAK,
                SoundSource.PLAYERS, 1.0F, 1.0F);
        // Cancelling the impact and discarding the potion stops vanilla from applying the effects
        // a second time. A thrown lingering potion gets this square area instead of a cloud.
        event.setCanceled(true);
        potion.discard();
    }

    /** True for a potion item containing a HEAL or REGENERATION effect. */
    public static boolean isHealingPotion(ItemStack stack) {
        // Drinkable, splash and lingering potions all qualify; other items carrying potion
        // contents do not.
        if (stack.getItem() != Items.POTION
                && stack.getItem() != Items.SPLASH_POTION
                && stack.getItem() != Items.LINGERING_POTION) return false;
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        if (contents == null) return false;
        for (MobEffectInstance instance : contents.getAllEffects()) {
            if (instance.getEffect() == MobEffects.HEAL
                    || instance.getEffect() == MobEffects.REGENERATION) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGoldenApple(ItemStack stack) {
        return stack.is(Items.GOLDEN_APPLE)
                || stack.is(Items.ENCHANTED_GOLDEN_APPLE);
    }

    /** The effects the apple itself grants. */
    private static List<Holder<MobEffect>> appleEffects(ItemStack stack) {
        // These lists decide which effects are snapshotted and compared; an effect missing here is
        // never shared.
        if (stack.is(Items.ENCHANTED_GOLDEN_APPLE)) {
            return List.of(MobEffects.REGENERATION, MobEffects.ABSORPTION,
                    MobEffects.DAMAGE_RESISTANCE, MobEffects.FIRE_RESISTANCE);
        }
        return List.of(MobEffects.REGENERATION, MobEffects.ABSORPTION);
    }

    /** Cleanup for the transient apple snapshots. */
    public static void forget(ServerPlayer player) {
        // Without this, an entry stays until a Stop or Finish event or a cap-triggered clear.
        APPLE_START.remove(player.getUUID());
    }
}
