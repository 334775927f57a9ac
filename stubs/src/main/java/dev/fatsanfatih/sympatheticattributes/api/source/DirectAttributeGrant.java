// Stand-in for the Sympathetic Attributes core's DirectAttributeGrant: one grant on an entity, keyed by its source id; timed when it has an expiry game time.
package dev.fatsanfatih.sympatheticattributes.api.source;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import net.minecraft.resources.ResourceLocation;

public record DirectAttributeGrant(ResourceLocation sourceId, ResourceLocation attributeId, double amount,
        ModifierOpType operation, long createdGameTime, long expireGameTime, DeathBehavior deathBehavior,
        String label, int schemaVersion) {
    /** expireGameTime of a grant that never expires. */
    public static final long PERMANENT = -1L;
    public static final int SCHEMA_VERSION = 1;

    public static final Codec<DirectAttributeGrant> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("source").forGetter(DirectAttributeGrant::sourceId),
            ResourceLocation.CODEC.fieldOf("attribute").forGetter(DirectAttributeGrant::attributeId),
            Codec.DOUBLE.fieldOf("amount").forGetter(DirectAttributeGrant::amount),
            ModifierOpType.CODEC.optionalFieldOf("operation", ModifierOpType.ADD_VALUE).forGetter(DirectAttributeGrant::operation),
            Codec.LONG.optionalFieldOf("created", 0L).forGetter(DirectAttributeGrant::createdGameTime),
            Codec.LONG.optionalFieldOf("expires", PERMANENT).forGetter(DirectAttributeGrant::expireGameTime),
            DeathBehavior.CODEC.optionalFieldOf("death", DeathBehavior.REMOVE_ON_DEATH).forGetter(DirectAttributeGrant::deathBehavior),
            Codec.STRING.optionalFieldOf("label", "").forGetter(DirectAttributeGrant::label),
            Codec.INT.optionalFieldOf("schema", SCHEMA_VERSION).forGetter(DirectAttributeGrant::schemaVersion)
    ).apply(i, DirectAttributeGrant::new));

    public DirectAttributeGrant {
        label = label == null ? "" : label;
    }

    public boolean isTimed() { return expireGameTime >= 0L; }

    public boolean isExpired(long gameTime) { return isTimed() && gameTime >= expireGameTime; }
}
