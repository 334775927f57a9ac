/*
 * On the server, when a living entity finishes eating a food stack that carries a Cook quality
 * component, this handler applies that quality's eat-time effects. Very poor food triggers the
 * bad-taste effect. Cook-made food with a known effect pool gets timed attribute grants for each
 * selected pool row. Each row is skipped if its own grant is still running or if another source
 * already gives as much on that attribute. The grants that succeed are passed to FeastResolver
 * together after the loop.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.attribute.LogicalAttributeDefinition;
import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import dev.fatsanfatih.sympatheticattributes.api.source.DeathBehavior;
import dev.fatsanfatih.sympatheticattributes.api.source.DirectAttributeGrant;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

/** Applies Cook eat-time effects once an item has finished being consumed. */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class CookEatHandler {
    private CookEatHandler() {}

    @SubscribeEvent
    public static void onFinishUsingItem(LivingEntityUseItemEvent.Finish event) {
        LivingEntity eater = event.getEntity();
        // Grants and effects are applied only on the logical server.
        if (eater.level().isClientSide()) return;
        ItemStack stack = event.getItem();
        if (!stack.has(DataComponents.FOOD)) return;
        FoodQualityData data = stack.get(JobsDataComponents.FOOD_QUALITY.get());
        // Food without the component, or with a neutral one, changes nothing here.
        if (data == null || data.isNeutral()) return;
        // This check runs before the cook-made check, so very poor food of any origin tastes bad,
        // and returning here means it never grants pool rows.
        if (data.quality() == FoodQuality.VERY_POOR) {
            BadTasteEffect.apply(eater);
            return;
        }
        // Quality food that was not cook-made gets no pool effects.
        if (!data.isCookMade()) return;
        // The stored pool id is resolved through byId, so a data-pack override replaces the
        // built-in rows, and an unknown id grants nothing.
        data.effectPool()
                .flatMap(CookEffectPools::byId)
                .ifPresent(pool -> applyRows(eater, data, pool));
    }

    private static void applyRows(LivingEntity eater, FoodQualityData data, CookEffectPools.Pool pool) {
        // A duration of zero or less would make timed grants pointless, so the method does
        // nothing.
        if (!SympatheticAttributesApi.isReady() || data.effectDurationTicks() <= 0) return;
        // Game time is the clock that grant expiry is tested against.
        long now = eater.level().getGameTime();
        List<DirectAttributeGrant> existing = SympatheticAttributesApi.grants().getGrants(eater);
        List<FeastResolver.RecordedGrant> recorded = new ArrayList<>();
        // An empty or absent row list on the food selects every row of the pool.
        for (CookEffectPools.Row row : CookEffectPools.rowsById(pool, data.effectRows())) {
            ResourceLocation source = CookEffectPools.grantSource(pool, row);
            ModifierOpType op = recommendedOperation(row);
            // Eating again while this row's grant is still running neither refreshes it nor stacks
            // it.
            if (sameSourceStillActive(existing, source, now)) continue;
            if (strongerExternalExists(eater, existing, source, row, op, now)) continue;
            boolean granted = SympatheticAttributesApi.grants().grantTimed(
                    eater, source, row.attributeId(), row.amount(), op,
                    data.effectDurationTicks(), DeathBehavior.REMOVE_ON_DEATH);
            // Only grants that the API accepted are reported to FeastResolver.
            if (granted) recorded.add(new FeastResolver.RecordedGrant(
                    source, row.attributeId(), row.amount(), data.effectDurationTicks(), op));
        }
        if (!recorded.isEmpty()) FeastResolver.onAteCookFood(eater, recorded);
    }

    /**
     * Matches on source id alone, so any live grant from this row's source counts, whatever its
     * amount.
     */
    private static boolean sameSourceStillActive(
            List<DirectAttributeGrant> grants, ResourceLocation source, long now) {
        return grants.stream().anyMatch(grant ->
                grant.sourceId().equals(source) && !grant.isExpired(now));
    }

    private static boolean strongerExternalExists(
            LivingEntity eater, List<DirectAttributeGrant> grants, ResourceLocation ownSource,
            CookEffectPools.Row row, ModifierOpType op, long now) {
        // Non-stacking rows yield to any other active grant on the attribute, or to any
        // modifier that already raises the attribute above its base value.
        if (row.noAmountStack()) {
            boolean externalGrant = grants.stream().anyMatch(grant ->
                    !grant.sourceId().equals(ownSource)
                    && grant.attributeId().equals(row.attributeId()) && !grant.isExpired(now));
            LogicalAttributeDefinition definition = SympatheticAttributesApi.attributes()
                    .resolve(row.attributeId()).orElse(null);
            AttributeInstance instance = definition == null
                    ? null : eater.getAttribute(definition.backing());
            // The small tolerance keeps floating-point noise from counting as a modifier, so a
            // value of 1.0000000001 over a base of 1.0 does not block the row.
            boolean externalModifier = instance != null
                    && instance.getValue() > instance.getBaseValue() + 1.0e-9;
            if (externalGrant || externalModifier) return true;
        }
        // For every row, another source's live grant on the same attribute with the same operation
        // and an equal or larger amount wins. For example, an existing 0.15 blocks a 0.10 row, but
        // an existing 0.05 lets the row stack.
        return grants.stream().anyMatch(grant ->
                !grant.sourceId().equals(ownSource)
                && grant.attributeId().equals(row.attributeId())
                && grant.operation() == op && !grant.isExpired(now)
                && grant.amount() >= row.amount());
    }

    /**
     * Uses the attribute's recommended operation, and falls back to ADD_VALUE when the API is not
     * ready or the attribute id does not resolve.
     */
    static ModifierOpType recommendedOperation(CookEffectPools.Row row) {
        if (SympatheticAttributesApi.isReady()) {
            LogicalAttributeDefinition definition = SympatheticAttributesApi.attributes()
                    .resolve(row.attributeId()).orElse(null);
            if (definition != null) return definition.recommendedOp();
        }
        return ModifierOpType.ADD_VALUE;
    }
}
