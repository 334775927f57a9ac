package dev.pellavex.sympatheticjobs.common.jobs.guardian;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

/**
 * A Guardian who is blocking with a shield blocks every incoming hit that does
 * not bypass shields (see {@link #bypassesShield}) and is not redirected damage.
 * The full current damage is blocked and dealt to the shield as durability.
 */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class GuardianShieldHandler {
    private GuardianShieldHandler() {}

    @SubscribeEvent
    public static void onShieldBlock(LivingShieldBlockEvent event) {
        if (!JobsRuntime.enabled()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A hit that is already blocked is left as is, so its blocked damage and shield damage are
        // not overwritten.
        if (event.getBlocked()) return; // already blocked
        JobsPlayerState state = JobsStateManager.get(player);
        if (!state.hasUsableJob(JobId.GUARDIAN)) return;
        // Forced blocking applies only while the Guardian is actively raising the shield.
        if (!player.isBlocking()) return;
        DamageSource source = event.getDamageSource();
        if (bypassesShield(source)) return;
        // Redirected share is never force-blocked here.
        if (source.is(JobsDamageTypes.GUARDIAN_REDIRECT_TAG)) return;
        // Blocked damage and shield damage both take the current damage. For example, an 8 damage
        // hit is fully blocked and costs the shield 8 durability.
        event.setBlocked(true);
        // Block the full current damage.
        event.setBlockedDamage(event.getDamageContainer().getNewDamage());
        // Shield durability damage matches the full current damage.
        event.setShieldDamage(event.getDamageContainer().getNewDamage());
    }

    /**
     * Damage sources that defeat forced shielding: shield-, invulnerability- and
     * armor-bypassing damage, explosions, and the Sympathetic Attributes magic and
     * curse tags.
     */
    public static boolean bypassesShield(DamageSource source) {
        // Matching any one of these tags defeats the forced block. An empty or unbound tag matches
        // no source.
        return source.is(DamageTypeTags.BYPASSES_SHIELD)
                || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || source.is(DamageTypeTags.BYPASSES_ARMOR)
                || source.is(DamageTypeTags.IS_EXPLOSION)
                || source.is(SA_IS_MAGIC)
                || source.is(SA_IS_CURSE);
    }

    /**
     * These keys only refer to tags in the sympathetic_attributes namespace. If nothing defines
     * those tags, the two checks match nothing.
     */
    private static final TagKey<DamageType> SA_IS_MAGIC =
            TagKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("sympathetic_attributes", "is_magic"));
    private static final TagKey<DamageType> SA_IS_CURSE =
            TagKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("sympathetic_attributes", "is_curse"));
}
