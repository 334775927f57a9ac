/*
 * Loot modifier that passes every generated stack, together with the loot context, to
 * CookUntouchedFoodMarker.markLoot, so that qualifying food from loot tables starts out with an
 * untouched quality tag. Its only settings are its loot conditions, which the parent LootModifier
 * checks before doApply runs.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.pellavex.sympatheticjobs.common.registry.JobsLootModifiers;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class CookUntouchedFoodLootModifier extends LootModifier {
    /**
     * The codec reads only the shared conditions through codecStart, because the modifier has no
     * other fields.
     */
    public static final MapCodec<CookUntouchedFoodLootModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> codecStart(instance)
        .apply(instance, CookUntouchedFoodLootModifier::new));

    public CookUntouchedFoodLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Stacks are changed in place, so the same list is returned and markLoot decides for each
        // stack whether anything is set.
        for (ItemStack stack : generatedLoot) {
            CookUntouchedFoodMarker.markLoot(stack, context);
        }
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return JobsLootModifiers.COOK_UNTOUCHED_FOOD.get();
    }
}
