// Stand-in for Minecraft 1.21.1's BuiltInRegistries: the static registries, plus REGISTRY holding all of them by key.
package net.minecraft.core.registries;

import net.minecraft.commands.synchronization.ArgumentTypeInfo;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /** Every static registry, keyed by its registry id (e.g. minecraft:block). */
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));

    public static final Registry<Block> BLOCK = create(Registries.BLOCK);
    public static final Registry<Item> ITEM = create(Registries.ITEM);
    public static final Registry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT);
    public static final Registry<Potion> POTION = create(Registries.POTION);
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final Registry<Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<ArgumentTypeInfo<?, ?>> COMMAND_ARGUMENT_TYPE = create(Registries.COMMAND_ARGUMENT_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE);
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = create(Registries.ARMOR_MATERIAL);

    /** Classes whose static fields register vanilla entries; bootstrap() loads them. Add more names here. */
    private static final String[] VANILLA_HOLDERS = {
            "net.neoforged.neoforge.registries.NeoForgeRegistries",
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.item.alchemy.Potions",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.core.particles.ParticleTypes",
    };

    private BuiltInRegistries() {}

    public static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        @SuppressWarnings({"unchecked", "rawtypes"})
        Registry<Registry<?>> root = REGISTRY;
        root.register(ResourceKey.create(root.key(), key.location()), registry);
        return registry;
    }

    /** Loads every vanilla holder class so its entries are registered (the start calls this first). */
    public static void bootstrap() {
        // A holder class that cannot be found is skipped silently, and nothing is frozen or
        // validated afterwards, unlike Minecraft's bootstrap, which freezes the static registries
        // and validates them.
        for (String name : VANILLA_HOLDERS) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
            }
        }
    }
}
