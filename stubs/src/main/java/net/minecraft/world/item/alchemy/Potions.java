// Stand-in for Minecraft 1.21.1's Potions: the vanilla potions the mod names, registered under minecraft ids.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public class Potions {
    /**
     * Only these three potions are registered in this stub, while Minecraft's Potions also holds
     * water, mundane and many others.
     */
    public static final Holder<Potion> AWKWARD = register("awkward", new Potion());
    public static final Holder<Potion> HEALING = register("healing", new Potion(new MobEffectInstance(MobEffects.HEAL, 1, 0)));
    public static final Holder<Potion> STRONG_HEALING = register("strong_healing", new Potion(new MobEffectInstance(MobEffects.HEAL, 1, 1)));

    private static Holder<Potion> register(String name, Potion potion) {
        return Registry.registerForHolder(BuiltInRegistries.POTION, ResourceLocation.withDefaultNamespace(name), potion);
    }
}
