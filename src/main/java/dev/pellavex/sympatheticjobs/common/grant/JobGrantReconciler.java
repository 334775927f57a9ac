package dev.pellavex.sympatheticjobs.common.grant;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.compat.CompatRegistry;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.jobs.explorer.ExplorerArmorGate;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import dev.fatsanfatih.sympatheticattributes.api.source.AttributeGrantService;
import dev.fatsanfatih.sympatheticattributes.api.source.DeathBehavior;
import dev.fatsanfatih.sympatheticattributes.api.source.DirectAttributeGrant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Reconciles a player's Sympathetic Jobs perks into SympatheticAttributes sources.
 *
 * <p>Every grant is owned under the {@code sympatheticjobs:job/<perk>} source namespace
 * and is re-written each reconcile (idempotent). Permanent {@code job/} grants that are
 * no longer desired (class switch, level drop) are removed; timed grants are left alone.
 * Class grants use {@link DeathBehavior#PERSIST_ON_DEATH} so they survive death.
 */
public final class JobGrantReconciler {

    /** Source path prefix of the grants managed here. */
    private static final String MANAGED_PREFIX = "job/";

    private JobGrantReconciler() {
    }

    /** An attribute id in the SympatheticAttributes namespace. */
    private static ResourceLocation attr(String path) {
        return ResourceLocation.fromNamespaceAndPath("sympathetic_attributes", path);
    }

    /** Desired state for one perk-owned source. The id is the map key. */
    private record Desired(ResourceLocation attributeId, double amount, ModifierOpType operation) {
    }

    /** Brings {@code player}'s perk grants in line with their current levels. Safe to call any time. */
    public static void reconcile(ServerPlayer player) {
        if (!SympatheticAttributesApi.isReady()) {
            return;
        }
        JobsPlayerState state = JobsStateManager.get(player);

        Map<ResourceLocation, Desired> desired = new HashMap<>();
        for (JobId job : JobsRuntime.enabled() ? state.usableJobs() : List.<JobId>of()) {
            collect(player, state, job, state.progress(job).level(), desired);
        }

        AttributeGrantService grants = SympatheticAttributesApi.grants();

        // Remove permanent job/ grants that are no longer desired. Timed and
        // non-job grants are left untouched.
        List<DirectAttributeGrant> existing = new ArrayList<>(grants.getGrants(player));
        for (DirectAttributeGrant grant : existing) {
            ResourceLocation source = grant.sourceId();
            if (!isManaged(source) || grant.isTimed()) {
                continue;
            }
            if (desired.containsKey(source)) {
                continue;
            }
            grants.removeSource(player, source);
        }

        // Apply desired grants.
        for (Map.Entry<ResourceLocation, Desired> entry : desired.entrySet()) {
            Desired d = entry.getValue();
            grants.grantPermanent(player, entry.getKey(), d.attributeId(), d.amount(), d.operation(),
                    DeathBehavior.PERSIST_ON_DEATH);
        }
    }

    /** True for a source owned by this mod's perk grants. */
    public static boolean isManaged(ResourceLocation sourceId) {
        return "sympatheticjobs".equals(sourceId.getNamespace())
                && sourceId.getPath().startsWith(MANAGED_PREFIX);
    }

    private static void put(Map<ResourceLocation, Desired> out, JobId job, String perk,
            String path, double amount, ModifierOpType op) {
        if (amount == 0.0 || !Double.isFinite(amount)) {
            return;
        }
        out.put(job.grantSource(perk), new Desired(attr(path), amount, op));
    }

    /** What each job grants the player at {@code level}. */
    private static void collect(ServerPlayer player, JobsPlayerState state, JobId job, int level,
            Map<ResourceLocation, Desired> out) {
        final ModifierOpType pct = ModifierOpType.ADD_MULTIPLIED_BASE; // percent attributes
        final ModifierOpType val = ModifierOpType.ADD_VALUE;           // flat / value attributes
        switch (job) {
            case FIGHTER -> {
                put(out, job, "attack_damage", "attack_damage_bonus",
                        JobValues.fighterMeleeDamage(level), val);
                put(out, job, "attack_speed", "attack_speed_percent",
                        JobValues.fighterAttackSpeed(level), val);
                put(out, job, "movement_speed", "movement_speed_bonus",
                        JobValues.fighterMovementSpeed(level), pct);
                put(out, job, "max_health", "max_health_flat",
                        JobValues.fighterMaxHealth(level), val);
                put(out, job, "armor", "armor_flat",
                        JobValues.fighterArmor(level), val);
                put(out, job, "armor_toughness", "armor_toughness_flat",
                        JobValues.fighterToughness(level), val);
                put(out, job, "swim_speed", "swim_speed",
                        JobValues.fighterSwimSpeed(level), pct);
            }
            case MINER -> put(out, job, "mining_speed", "mining_speed",
                    JobValues.minerMiningSpeed(level), pct);
            case HUNTER -> {
                put(out, job, "arrow_damage", "arrow_damage",
                        JobValues.hunterArrowDamage(level), val);
                put(out, job, "draw_speed", "draw_speed",
                        JobValues.hunterDrawSpeed(level), val);
                put(out, job, "arrow_velocity", "arrow_velocity",
                        JobValues.hunterArrowVelocity(level), val);
                put(out, job, "movement_speed", "movement_speed_bonus",
                        JobValues.hunterMovementSpeed(level), pct);
                put(out, job, "step_height", "step_height",
                        JobValues.hunterStepHeight(level), val);
            }
            case EXPLORER -> {
                // Only while the Explorer toggle is on and the armor gate is satisfied.
                if (!state.explorerToggle() || !ExplorerArmorGate.isSatisfied(player)) {
                    return;
                }
                put(out, job, "movement_speed", "movement_speed_bonus",
                        JobValues.explorerMovementSpeed(level), pct);
                put(out, job, "swim_speed", "swim_speed",
                        JobValues.explorerSwimSpeed(level), pct);
                put(out, job, "step_height", "step_height",
                        JobValues.explorerStepHeight(level), val);
                put(out, job, "fall_resistance", "fall_resistance",
                        JobValues.explorerSafeFall(level), val);
                put(out, job, "jump_height", "jump_height",
                        JobValues.explorerJumpHeight(level), val);
                put(out, job, "luck", "luck_flat",
                        JobValues.explorerLuck(level), val);
            }
            case GUARDIAN -> {
                put(out, job, "max_health", "max_health_flat",
                        JobValues.guardianMaxHealth(level), val);
                put(out, job, "armor", "armor_flat",
                        JobValues.guardianArmor(level), val);
            }

            // --- Lumberjack: applies only while holding an axe ---
            case LUMBERJACK -> {
                if (!CompatRegistry.weapons().isAxe(player.getMainHandItem())) {
                    return;
                }
                put(out, job, "mining_speed", "mining_speed",
                        JobValues.lumberjackAxeMiningSpeed(level), pct);
                put(out, job, "attack_damage", "attack_damage_bonus",
                        JobValues.lumberjackAxeMeleeDamage(level), val);
                put(out, job, "attack_speed", "attack_speed_percent",
                        JobValues.lumberjackAxeAttackSpeed(level), val);
            }

            default -> {
                // Other jobs grant no attributes here.
            }
        }
    }
}
