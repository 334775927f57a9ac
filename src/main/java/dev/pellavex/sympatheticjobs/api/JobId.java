package dev.pellavex.sympatheticjobs.api;

import com.mojang.serialization.Codec;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

/**
 * The mod-owned stable identifier for one of the twelve starter jobs.
 *
 * <p>Each job carries its stable registry id, its {@link AbilityKind}, and helpers
 * for the namespaced resource ids and translation keys derived from that id.
 */
public enum JobId implements StringRepresentable {
    /**
     * The id strings are the codec names and are built into resource ids and translation keys.
     * Renaming one breaks saved data and language entries for that job.
     */
    MINER("miner", AbilityKind.NONE),
    ARTISAN("artisan", AbilityKind.NONE),
    BREWER("brewer", AbilityKind.NONE),
    FIGHTER("fighter", AbilityKind.NONE),
    HUNTER("hunter", AbilityKind.NONE),
    ENCHANTER("enchanter", AbilityKind.NONE),
    EXPLORER("explorer", AbilityKind.TOGGLE),
    FARMER("farmer", AbilityKind.CAST),
    COOK("cook", AbilityKind.CAST),
    SHAMAN("shaman", AbilityKind.CAST),
    LUMBERJACK("lumberjack", AbilityKind.TOGGLE),
    GUARDIAN("guardian", AbilityKind.CAST);

    /**
     * The mod namespace under which every job modifier source is registered.
     */
    public static final String NAMESPACE = "sympatheticjobs";

    /**
     * Codec that reads and writes a job by its serialized name.
     */
    public static final Codec<JobId> CODEC = StringRepresentable.fromEnum(JobId::values);

    /**
     * Cached {@link #values()} array, so callers don't clone the values array on
     * every lookup.
     */
    public static final JobId[] ALL = values();

    /**
     * Always lowercase here, because byId lowercases its input before comparing.
     */
    private final String id;
    private final AbilityKind abilityKind;

    JobId(String id, AbilityKind abilityKind) {
        this.id = id;
        this.abilityKind = abilityKind;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    /**
     * The stable path segment for this job (matches {@link #getSerializedName}).
     */
    public String id() {
        return id;
    }

    /**
     * The kind of active ability this job carries.
     */
    public AbilityKind abilityKind() {
        return abilityKind;
    }

    /**
     * Whether this job has an active ability.
     */
    public boolean hasActiveAbility() {
        return abilityKind != AbilityKind.NONE;
    }

    /**
     * The namespaced resource id for this job ({@code sympatheticjobs:<id>}).
     */
    public ResourceLocation resourceId() {
        return ResourceLocation.fromNamespaceAndPath(NAMESPACE, id);
    }

    /**
     * The base grant modifier source for {@code attributePath}, namespaced under
     * {@code sympatheticjobs}.
     */
    public ResourceLocation grantSource(String attributePath) {
        // For example, MINER.grantSource("max_health") gives sympatheticjobs:job/miner/max_health.
        return ResourceLocation.fromNamespaceAndPath(NAMESPACE, "job/" + id + "/" + attributePath);
    }

    /**
     * The hit-scoped modifier source for {@code attributePath}.
     */
    public ResourceLocation hitScopedSource(String attributePath) {
        // The "hit/" prefix keeps hit-scoped sources apart from grant sources that have the same
        // job and attribute path.
        return ResourceLocation.fromNamespaceAndPath(NAMESPACE, "hit/" + id + "/" + attributePath);
    }

    /**
     * The localized display name ({@code job.sympatheticjobs.<id>.name}).
     */
    public Component displayName() {
        // For example, COOK gives the key job.sympatheticjobs.cook.name.
        return Component.translatable("job." + NAMESPACE + "." + id + ".name");
    }

    /**
     * The localized flavor description ({@code job.sympatheticjobs.<id>.desc}).
     */
    public Component description() {
        return Component.translatable("job." + NAMESPACE + "." + id + ".desc");
    }

    /**
     * The translation key for this job's effects line.
     */
    public String effectsKey() {
        return "job." + NAMESPACE + "." + id + ".effects";
    }

    /**
     * The translation key for this job's XP-gain line.
     */
    public String xpKey() {
        return "job." + NAMESPACE + "." + id + ".xp";
    }

    /**
     * The translation key for this job's active-ability line.
     */
    public String abilityKey() {
        return "job." + NAMESPACE + "." + id + ".ability";
    }

    /**
     * Resolves a job from its stable id; empty when null, empty or unknown.
     * Lowercases the input so callers can pass user-typed strings directly.
     */
    public static Optional<JobId> byId(String id) {
        // Null and empty input return empty instead of throwing.
        if (id == null || id.isEmpty()) {
            return Optional.empty();
        }
        // Locale.ROOT keeps case folding independent of the system locale. Under a Turkish locale,
        // "MINER" would otherwise lowercase with a dotless i and never match.
        String norm = id.toLowerCase(Locale.ROOT);
        // This is an exact match with no trimming, so " miner" resolves to empty.
        for (JobId job : ALL) {
            if (job.id.equals(norm)) {
                return Optional.of(job);
            }
        }
        return Optional.empty();
    }

    /**
     * Whether a job is passive only, toggles a state, or casts on a trigger.
     */
    public enum AbilityKind {
        /**
         * Passive only.
         */
        NONE,
        /**
         * Active on/off toggle.
         */
        TOGGLE,
        /**
         * Cast on a trigger.
         */
        CAST
    }
}
