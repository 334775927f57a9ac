// Stand-in for the Sympathetic Attributes core's ModifierOpType: how a grant's amount combines with its attribute (maps onto AttributeModifier.Operation).
package dev.fatsanfatih.sympatheticattributes.api.attribute;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public enum ModifierOpType {
    ADD_VALUE("add_value"),
    ADD_MULTIPLIED_BASE("add_multiplied_base"),
    ADD_MULTIPLIED_TOTAL("add_multiplied_total");

    public static final Codec<ModifierOpType> CODEC = Codec.STRING.comapFlatMap(s -> {
        ModifierOpType op = byId(s);
        return op != null ? DataResult.success(op) : DataResult.error(() -> "unknown operation: " + s);
    }, ModifierOpType::id);

    private final String id;

    ModifierOpType(String id) { this.id = id; }

    public String id() { return id; }

    /** The operation with this id, or null when none has it. */
    public static ModifierOpType byId(String id) {
        for (ModifierOpType op : values()) if (op.id.equals(id)) return op;
        return null;
    }
}
