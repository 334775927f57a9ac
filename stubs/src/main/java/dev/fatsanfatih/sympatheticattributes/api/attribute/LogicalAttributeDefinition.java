// Stand-in for the Sympathetic Attributes core's LogicalAttributeDefinition: a logical attribute's id, unit, category, safe range, default, recommended op and backing attribute.
package dev.fatsanfatih.sympatheticattributes.api.attribute;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class LogicalAttributeDefinition {
    private final ResourceLocation id;
    private final UnitType unit;
    private final LogicalAttributeCategory category;
    private final Supplier<Holder<Attribute>> backing;
    private final ModifierOpType recommendedOp;
    private final double defaultValue;
    private final double minSafe;
    private final double maxSafe;

    private LogicalAttributeDefinition(Builder b) {
        this.id = b.id;
        this.unit = b.unit;
        this.category = b.category;
        this.backing = b.backing;
        this.recommendedOp = b.recommendedOp;
        this.defaultValue = b.defaultValue;
        this.minSafe = b.minSafe;
        this.maxSafe = b.maxSafe;
    }

    public static Builder builder(ResourceLocation id, UnitType unit) { return new Builder(id, unit); }

    public ResourceLocation id() { return id; }
    public UnitType unit() { return unit; }
    public LogicalAttributeCategory category() { return category; }
    public ModifierOpType recommendedOp() { return recommendedOp; }
    public double defaultValue() { return defaultValue; }
    public double minSafe() { return minSafe; }
    public double maxSafe() { return maxSafe; }

    /** The attribute that holds this logical attribute's value on an entity (read when asked). */
    public Holder<Attribute> backing() { return backing.get(); }

    /** Translated as attribute.name.<namespace>.<path>. */
    public Component displayName() {
        return Component.translatable("attribute.name." + id.getNamespace() + "." + id.getPath());
    }

    public static final class Builder {
        private final ResourceLocation id;
        private final UnitType unit;
        private LogicalAttributeCategory category = LogicalAttributeCategory.UTILITY;
        private Supplier<Holder<Attribute>> backing;
        private ModifierOpType recommendedOp = ModifierOpType.ADD_VALUE;
        private double defaultValue;
        private double minSafe = -Double.MAX_VALUE;
        private double maxSafe = Double.MAX_VALUE;

        private Builder(ResourceLocation id, UnitType unit) {
            this.id = Objects.requireNonNull(id, "id");
            this.unit = Objects.requireNonNull(unit, "unit");
        }

        public Builder category(LogicalAttributeCategory category) { this.category = Objects.requireNonNull(category); return this; }
        public Builder customBacking(Supplier<Holder<Attribute>> backing) { this.backing = Objects.requireNonNull(backing); return this; }
        public Builder recommendedOp(ModifierOpType op) { this.recommendedOp = Objects.requireNonNull(op); return this; }
        public Builder defaultValue(double value) { this.defaultValue = value; return this; }

        public Builder safeRange(double min, double max) {
            if (!(min <= max)) throw new IllegalArgumentException("safe range min > max for " + id);
            this.minSafe = min;
            this.maxSafe = max;
            return this;
        }

        public LogicalAttributeDefinition build() {
            if (backing == null) throw new IllegalStateException("logical attribute " + id + " has no backing");
            return new LogicalAttributeDefinition(this);
        }
    }
}
