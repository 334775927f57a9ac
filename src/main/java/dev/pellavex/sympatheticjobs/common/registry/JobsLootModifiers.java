/*
 * Registers the codec for the Cook untouched-food global loot modifier under
 * "cook_untouched_food", so loot modifier data naming that type can be decoded. The register is
 * private, so registration happens only through init.
 */
package dev.pellavex.sympatheticjobs.common.registry;

import com.mojang.serialization.MapCodec;

import dev.pellavex.sympatheticjobs.common.jobs.cook.CookUntouchedFoodLootModifier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class JobsLootModifiers {

    /**
     * Keyed to the global loot modifier serializer registry; the entry is a codec, not a modifier
     * instance.
     */
    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "sympatheticjobs");

    /** Codec for the Cook untouched-food loot modifier. */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>,
            MapCodec<CookUntouchedFoodLootModifier>> COOK_UNTOUCHED_FOOD =
            TYPES.register("cook_untouched_food", () -> CookUntouchedFoodLootModifier.CODEC);

    private JobsLootModifiers() {
    }

    /**
     * Needs the mod event bus; without this call the codec is unregistered and loot modifier data
     * using that type cannot be decoded.
     */
    public static void init(IEventBus modBus) {
        TYPES.register(modBus);
    }
}
