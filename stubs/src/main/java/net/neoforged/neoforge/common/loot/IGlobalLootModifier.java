// Stand-in for NeoForge 21.1's IGlobalLootModifier: changes generated loot; DIRECT_CODEC reads one by its "type".
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public interface IGlobalLootModifier {
    /** A modifier as {"type": "<codec id in GLOBAL_LOOT_MODIFIER_SERIALIZERS>", ...its fields}. */
    Codec<IGlobalLootModifier> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<IGlobalLootModifier> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T type = map.get(ops.createString("type"));
                if (type == null) return DataResult.error(() -> "Loot modifier has no type");
                return ops.getStringValue(type).flatMap(name -> {
                    ResourceLocation id = ResourceLocation.tryParse(name);
                    MapCodec<? extends IGlobalLootModifier> codec = id == null ? null : NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(id);
                    if (codec == null) return DataResult.error(() -> "Unknown loot modifier type: " + name);
                    return codec.decode(ops, map).map(m -> (IGlobalLootModifier) m);
                });
            });
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, IGlobalLootModifier value) {
            return encode(value.codec(), value, ops);
        }

        @SuppressWarnings("unchecked")
        private <T, M extends IGlobalLootModifier> DataResult<T> encode(MapCodec<M> codec, IGlobalLootModifier value, DynamicOps<T> ops) {
            ResourceLocation id = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getKey(codec);
            java.util.Map<T, T> out = new java.util.LinkedHashMap<>();
            // An unregistered codec gets the type string "null" in this stub, where NeoForge's
            // registry dispatch codec gives an encoding error.
            out.put(ops.createString("type"), ops.createString(String.valueOf(id)));
            return codec.encode((M) value, ops, out).map(ops::createMap);
        }
    };

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
