package dev.pellavex.sympatheticjobs.common.jobs.guardian;

import dev.pellavex.sympatheticjobs.SympatheticJobs;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

/**
 * The dedicated damage type of the jobs system. Redirected Guardian damage is
 * dealt to the Guardian with this type, keeping the original direct and causing
 * entities, so the Guardian damage handlers can recognise and skip it.
 */
public final class JobsDamageTypes {
    /**
     * The key and the tag share one location. The handlers test the tag, not the key, so
     * redirected damage is only recognised if this type is a member of the tag.
     */
    public static final ResourceKey<DamageType> GUARDIAN_REDIRECT = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("sympatheticjobs", "guardian_redirect"));
    public static final TagKey<DamageType> GUARDIAN_REDIRECT_TAG = TagKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("sympatheticjobs", "guardian_redirect"));

    private JobsDamageTypes() {}

    /**
     * Resolves the redirect type from the server registry. Returns null (and logs
     * an error) when the type is missing, so the redirect is refused rather than
     * dealt with another type.
     */
    @Nullable
    public static DamageSource guardianRedirect(ServerLevel level, DamageSource original) {
        // registryOrThrow throws only if the damage type registry itself is absent. A missing
        // entry yields null instead.
        Holder.Reference<DamageType> type = level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolder(GUARDIAN_REDIRECT).orElse(null);
        if (type == null) {
            SympatheticJobs.LOGGER.error("Damage type {} is missing; refusing unsafe Guardian redirect", GUARDIAN_REDIRECT.location());
            return null;
        }
        // The redirected hit keeps the original direct and causing entities, so the Guardian is
        // hurt by the same attacker and projectile as the victim.
        return new DamageSource(type, original.getDirectEntity(), original.getEntity());
    }
}
