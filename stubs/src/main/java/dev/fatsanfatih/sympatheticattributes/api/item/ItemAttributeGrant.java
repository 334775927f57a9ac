// Stand-in for the Sympathetic Attributes core's ItemAttributeGrant: a grant stored on an item stack that applies while the item is at its activation location.
package dev.fatsanfatih.sympatheticattributes.api.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import net.minecraft.resources.ResourceLocation;

public record ItemAttributeGrant(ResourceLocation sourceId, ResourceLocation attributeId, double amount,
        ModifierOpType operation, ActivationLocation activation) {
    public static final Codec<ItemAttributeGrant> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("source").forGetter(ItemAttributeGrant::sourceId),
            ResourceLocation.CODEC.fieldOf("attribute").forGetter(ItemAttributeGrant::attributeId),
            Codec.DOUBLE.fieldOf("amount").forGetter(ItemAttributeGrant::amount),
            ModifierOpType.CODEC.optionalFieldOf("operation", ModifierOpType.ADD_VALUE).forGetter(ItemAttributeGrant::operation),
            ActivationLocation.CODEC.fieldOf("activation").forGetter(ItemAttributeGrant::activation)
    ).apply(i, ItemAttributeGrant::new));

    public static ItemAttributeGrant of(ResourceLocation sourceId, ResourceLocation attributeId, double amount,
            ModifierOpType operation, ActivationLocation activation) {
        return new ItemAttributeGrant(sourceId, attributeId, amount, operation, activation);
    }
}
