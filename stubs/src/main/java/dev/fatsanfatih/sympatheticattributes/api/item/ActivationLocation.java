// Stand-in for the Sympathetic Attributes core's ActivationLocation: where an item must be for its grants to apply.
package dev.fatsanfatih.sympatheticattributes.api.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public enum ActivationLocation {
    MAINHAND("mainhand"),
    ANY_HAND("any_hand"),
    HOTBAR("hotbar"),
    ARMOR_ANY("armor_any");

    public static final Codec<ActivationLocation> CODEC = Codec.STRING.comapFlatMap(s -> {
        for (ActivationLocation l : values()) if (l.name.equals(s)) return DataResult.success(l);
        return DataResult.error(() -> "unknown activation location: " + s);
    }, ActivationLocation::getSerializedName);

    private final String name;

    ActivationLocation(String name) { this.name = name; }

    public String getSerializedName() { return name; }
}
