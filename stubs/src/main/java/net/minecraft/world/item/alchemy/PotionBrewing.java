// Stand-in for Minecraft 1.21.1's PotionBrewing: the brewing recipes (only those for the potions and items the mod names).
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PotionBrewing {
    private record Mix<T>(T from, Item ingredient, T to) { }

    /**
     * Holds only gunpowder turning a potion into a splash potion; vanilla also has dragon's breath
     * turning a splash potion into a lingering one.
     */
    private final List<Mix<Item>> containerMixes = List.of(new Mix<>(Items.POTION, Items.GUNPOWDER, Items.SPLASH_POTION));
    /**
     * Only these two potion mixes exist here, so any other vanilla recipe, such as water to
     * awkward, finds no mix.
     */
    private final List<Mix<Holder<Potion>>> potionMixes = List.of(
            new Mix<>(Potions.AWKWARD, Items.GLISTERING_MELON_SLICE, Potions.HEALING),
            new Mix<>(Potions.HEALING, Items.GLOWSTONE_DUST, Potions.STRONG_HEALING));

    public boolean hasMix(ItemStack input, ItemStack ingredient) {
        return hasContainerMix(input, ingredient) || hasPotionMix(input, ingredient);
    }

    public boolean hasContainerMix(ItemStack input, ItemStack ingredient) {
        for (Mix<Item> mix : containerMixes) {
            if (input.is(mix.from()) && ingredient.is(mix.ingredient())) return true;
        }
        return false;
    }

    public boolean hasPotionMix(ItemStack input, ItemStack ingredient) {
        Optional<Holder<Potion>> potion = input.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        return potion.isPresent() && potionMix(potion.get(), ingredient) != null;
    }

    public ItemStack mix(ItemStack ingredient, ItemStack input) {
        if (input.isEmpty()) return input;
        Optional<Holder<Potion>> potion = input.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
        if (potion.isEmpty()) return input;
        for (Mix<Item> mix : containerMixes) {
            if (input.is(mix.from()) && ingredient.is(mix.ingredient())) return PotionContents.createItemStack(mix.to(), potion.get());
        }
        Mix<Holder<Potion>> mix = potionMix(potion.get(), ingredient);
        return mix == null ? input : PotionContents.createItemStack(input.getItem(), mix.to());
    }

    private Mix<Holder<Potion>> potionMix(Holder<Potion> potion, ItemStack ingredient) {
        for (Mix<Holder<Potion>> mix : potionMixes) {
            if (mix.from().value() == potion.value() && ingredient.is(mix.ingredient())) return mix;
        }
        return null;
    }
}
