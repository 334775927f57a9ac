// Stand-in for Minecraft 1.21.1's PotionItem: a potion bottle item (drinkable, splash, lingering); drinking applies its effects.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

public class PotionItem extends Item {
    public PotionItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        PotionContents contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        for (MobEffectInstance instance : contents.getAllEffects()) {
            if (instance.getEffect().value().isInstantenous()) {
                instance.getEffect().value().applyInstantenousEffect(entity, entity, entity, instance.getAmplifier(), 1.0D);
            } else {
                entity.addEffect(new MobEffectInstance(instance));
            }
        }
        // It always shrinks and returns no glass bottle, unlike vanilla.
        stack.shrink(1);
        return stack;
    }
}
