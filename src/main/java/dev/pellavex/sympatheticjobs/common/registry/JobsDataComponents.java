/*
 * Registers four item data component types, each with a save codec and a network stream codec, so
 * the values survive world saves and reach clients. All four go through the shared register
 * helper, which defers building until the registry fires after init. The file also exposes the
 * fixed quality floor for food not made by a Cook.
 */
package dev.pellavex.sympatheticjobs.common.registry;

import com.mojang.serialization.Codec;

import dev.pellavex.sympatheticjobs.common.jobs.cook.FoodQuality;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FoodQualityData;

import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.alchemy.Potion;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class JobsDataComponents {

    /**
     * Holds the component entries until init attaches it to the mod bus; holders have no value
     * before then.
     */
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "sympatheticjobs");

    /** Food quality assigned to a cooked food. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<FoodQualityData>> FOOD_QUALITY =
            register("food_quality", builder -> builder
                    .persistent(FoodQualityData.CODEC)
                    .networkSynchronized(FoodQualityData.STREAM_CODEC));

    /** Artisan per-creation roll guard, stored as a UUID. Persistent + synced. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> ARTISAN_ROLL =
            register("artisan_roll", builder -> builder
                    .persistent(UUIDUtil.CODEC)
                    .networkSynchronized(UUIDUtil.STREAM_CODEC));

    /** Marks a potion stack as already scaled. Persistent + synced. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> POTION_SCALED =
            register("potion_scaled", builder -> builder
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL));

    /** The raw recipe potion a stack was brewed from. Persistent + synced. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Holder<Potion>>> POTION_RECIPE_BASE =
            register("potion_recipe_base", builder -> builder
                    .persistent(Potion.CODEC)
                    .networkSynchronized(Potion.STREAM_CODEC));

    private JobsDataComponents() {
    }

    /**
     * The operator receives a fresh builder and must return it configured. For example,
     * FOOD_QUALITY sets FoodQualityData.CODEC as the persistent codec and
     * FoodQualityData.STREAM_CODEC for network sync.
     */
    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(String name,
            UnaryOperator<DataComponentType.Builder<T>> op) {
        // The builder is created and built inside the supplier, so the component type does not
        // exist until registration runs.
        return COMPONENTS.register(name, () -> op.apply(DataComponentType.builder()).build());
    }

    /** The quality an untouched (non-Cook) food gets — the hard floor. */
    public static FoodQuality untouchedQuality() {
        // A constant with no state consulted, so every untouched food gets VERY_POOR regardless of
        // context.
        return FoodQuality.VERY_POOR;
    }

    /**
     * Must be given the mod event bus, or none of the four component types are registered.
     */
    public static void init(IEventBus modBus) {
        COMPONENTS.register(modBus);
    }
}
