// Stand-in for the Sympathetic Attributes core's modifier helper: turns grants into AttributeModifiers on an AttributeInstance.
package dev.fatsanfatih.sympatheticattributes.core;

import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class Modifiers {
    private Modifiers() {}

    /** sympathetic_attributes:grant/<source namespace>/<source path>. */
    public static ResourceLocation grantId(ResourceLocation source) {
        return ResourceLocation.fromNamespaceAndPath(SympatheticAttributesCore.NAMESPACE,
                "grant/" + source.getNamespace() + "/" + source.getPath());
    }

    /** sympathetic_attributes:item/<slot>/<source namespace>/<source path>. */
    public static ResourceLocation itemId(String slot, ResourceLocation source) {
        return ResourceLocation.fromNamespaceAndPath(SympatheticAttributesCore.NAMESPACE,
                "item/" + slot + "/" + source.getNamespace() + "/" + source.getPath());
    }

    public static AttributeModifier.Operation operation(ModifierOpType op) {
        return switch (op) {
            case ADD_VALUE -> AttributeModifier.Operation.ADD_VALUE;
            case ADD_MULTIPLIED_BASE -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
            case ADD_MULTIPLIED_TOTAL -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
        };
    }

    /** Makes the instance hold exactly this transient modifier under id (left alone when already equal). */
    public static void put(AttributeInstance instance, ResourceLocation id, double amount, ModifierOpType op) {
        AttributeModifier wanted = new AttributeModifier(id, amount, operation(op));
        AttributeModifier current = instance.getModifier(id);
        if (current != null && current.amount() == amount && current.operation() == wanted.operation()) return;
        if (current != null) instance.removeModifier(id);
        instance.addTransientModifier(wanted);
    }
}
