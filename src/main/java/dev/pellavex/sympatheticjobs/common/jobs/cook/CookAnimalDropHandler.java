/*
 * Marks the drops of animals whose type is in the HUNTER_ANIMAL tag, according to who killed them.
 * The killer is resolved through SympatheticAttributesApi. If it is a real server player with a
 * usable Farmer or Hunter job, any untouched very-poor quality component is removed from the
 * drops. In every other case each drop is passed to CookUntouchedFoodMarker.mark.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.provenance.JobsBlockTags;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

@EventBusSubscriber(modid = "sympatheticjobs")
public final class CookAnimalDropHandler {
    private CookAnimalDropHandler() {
    }

    /**
     * Lowest priority means this runs after higher-priority listeners have changed the drop list,
     * so the marking applies to the final drops.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAnimalDrops(LivingDropsEvent event) {
        if (!JobsRuntime.enabled()) {
            return;
        }
        // Client-side deaths and untagged entity types are left untouched.
        if (event.getEntity().level().isClientSide()
                || !event.getEntity().getType().is(JobsBlockTags.HUNTER_ANIMAL)) {
            return;
        }
        if (hasNormalFoodPrivilege(event)) {
            // Killer holds Hunter or Farmer, so the drops lose the untouched very-poor mark.
            event.getDrops().forEach(drop -> clearUntouchedVeryPoor(drop.getItem()));
            return;
        }
        // Reached when the API is not ready, there is no player owner, the owner is a fake player,
        // or the owner holds neither job.
        event.getDrops().forEach(drop -> CookUntouchedFoodMarker.mark(drop.getItem()));
    }

    /**
     * Returns false when the attribute API is not ready, which means drops get marked rather than
     * cleared.
     */
    private static boolean hasNormalFoodPrivilege(LivingDropsEvent event) {
        if (!SympatheticAttributesApi.isReady()) {
            return false;
        }
        LivingEntity owner = SympatheticAttributesApi.damage().resolveOwner(event.getSource());
        if (!(owner instanceof ServerPlayer player) || player instanceof FakePlayer) {
            return false;
        }
        JobsPlayerState state = JobsStateManager.get(player);
        return state.hasUsableJob(JobId.FARMER) || state.hasUsableJob(JobId.HUNTER);
    }

    /**
     * The component is removed only when quality is VERY_POOR and provenance is UNTOUCHED. A
     * very-poor roll from Cook provenance keeps its component.
     */
    private static void clearUntouchedVeryPoor(ItemStack stack) {
        FoodQualityData data = stack.get(JobsDataComponents.FOOD_QUALITY.get());
        if (data != null
                && data.quality() == FoodQuality.VERY_POOR
                && data.provenance() == FoodQualityData.Provenance.UNTOUCHED) {
            stack.remove(JobsDataComponents.FOOD_QUALITY.get());
        }
    }
}
