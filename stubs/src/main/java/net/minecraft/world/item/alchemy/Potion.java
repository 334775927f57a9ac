// Stand-in for Minecraft 1.21.1's Potion: a registered potion kind with its effects.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    public static final Codec<Holder<Potion>> CODEC = ResourceLocation.CODEC.xmap(Potion::byId, Potion::idOf);
    /**
     * This writes the id as a string, while vanilla encodes a potion holder by its numeric
     * registry id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Holder<Potion>> STREAM_CODEC = StreamCodec.of(
            (buf, potion) -> buf.writeUtf(idOf(potion).toString(), 32767),
            buf -> byId(ResourceLocation.parse(buf.readUtf(32767))));

    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) {
        this.effects = List.of(effects);
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }

    private static Holder<Potion> byId(ResourceLocation id) {
        return BuiltInRegistries.POTION.getHolder(id).orElseThrow(() -> new IllegalArgumentException("Unknown potion " + id));
    }

    private static ResourceLocation idOf(Holder<Potion> potion) {
        return BuiltInRegistries.POTION.getKey(potion.value());
    }
}
