/*
 * Ranks of cooked food quality, each with a serialized id and two multipliers, one for food and
 * one for XP. These range from 0.50 and 0.00 at VERY_POOR up to 1.50 and 2.20 at MYTHIC. The codec
 * serializes each value by its id.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import com.mojang.serialization.Codec;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

public enum FoodQuality implements StringRepresentable {
    VERY_POOR("very_poor", 0.50, 0.00),
    POOR("poor", 0.85, 0.50),
    NORMAL("normal", 1.00, 1.00),
    FINE("fine", 1.10, 1.20),
    MASTERWORK("masterwork", 1.30, 1.60),
    MYTHIC("mythic", 1.50, 2.20);

    public static final Codec<FoodQuality> CODEC = StringRepresentable.fromEnum(FoodQuality::values);
    /**
     * VERY_POOR is left out of the rollable set; in the code shown it is assigned only by the
     * untouched-food marker.
     */
    public static final FoodQuality[] ROLLABLE = {POOR, NORMAL, FINE, MASTERWORK, MYTHIC};

    private final String id;
    private final double foodMultiplier;
    private final double xpMultiplier;

    FoodQuality(String id, double foodMultiplier, double xpMultiplier) {
        this.id = id;
        this.foodMultiplier = foodMultiplier;
        this.xpMultiplier = xpMultiplier;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    public String id() {
        return id;
    }

    public double foodMultiplier() {
        return foodMultiplier;
    }

    public double xpMultiplier() {
        return xpMultiplier;
    }

    public Component displayName() {
        return Component.translatable("quality.sympatheticjobs." + id);
    }

    public static Optional<FoodQuality> byId(String id) {
        if (id == null) {
            return Optional.empty();
        }
        // Lookup ignores case using the root locale, so "FINE" resolves to FINE; a null or unknown
        // id gives an empty Optional.
        String norm = id.toLowerCase(Locale.ROOT);
        for (FoodQuality q : values()) {
            if (q.id.equals(norm)) {
                return Optional.of(q);
            }
        }
        return Optional.empty();
    }
}
