// Stand-in for the Sympathetic Attributes core's item grant service: grants stored on a stack's data component, applied to the holder while the item is at its activation location.
package dev.fatsanfatih.sympatheticattributes.api.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import dev.fatsanfatih.sympatheticattributes.api.attribute.LogicalAttributeDefinition;
import dev.fatsanfatih.sympatheticattributes.api.attribute.LogicalAttributeRegistry;
import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import dev.fatsanfatih.sympatheticattributes.core.Modifiers;
import dev.fatsanfatih.sympatheticattributes.core.SympatheticAttributesCore;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ItemAttributeService {
    private record Applied(Holder<Attribute> attribute, double amount, ModifierOpType op) {}

    private final LogicalAttributeRegistry attributes;
    /** Item modifiers currently on each entity, by modifier id. */
    private final Map<LivingEntity, Map<ResourceLocation, Applied>> applied = new WeakHashMap<>();

    public ItemAttributeService(LogicalAttributeRegistry attributes) { this.attributes = attributes; }

    /** The grants stored on the stack, in order. */
    public List<ItemAttributeGrant> componentGrants(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return List.of();
        List<ItemAttributeGrant> grants = stack.get(SympatheticAttributesCore.ITEM_GRANTS.get());
        return grants == null ? List.of() : List.copyOf(grants);
    }

    /**
     * Stores the grant on the stack, replacing a grant with the same source id. Refused (false) for an empty
     * stack, an unknown attribute or a non-finite amount.
     */
    public boolean upsert(ItemStack stack, ItemAttributeGrant grant) {
        if (stack == null || stack.isEmpty() || grant == null || grant.sourceId() == null || grant.operation() == null
                || grant.activation() == null || !Double.isFinite(grant.amount())
                || !attributes.contains(grant.attributeId())) return false;
        List<ItemAttributeGrant> grants = new ArrayList<>(componentGrants(stack));
        grants.removeIf(g -> g.sourceId().equals(grant.sourceId()));
        grants.add(grant);
        stack.set(SympatheticAttributesCore.ITEM_GRANTS.get(), List.copyOf(grants));
        return true;
    }

    /** Applies the grants of the items the entity holds or wears at their activation locations; removes the rest. */
    public synchronized void tick(LivingEntity entity) {
        Map<ResourceLocation, Applied> wanted = new HashMap<>();
        collect(wanted, "mainhand", entity.getMainHandItem(),
                l -> l == ActivationLocation.MAINHAND || l == ActivationLocation.ANY_HAND);
        collect(wanted, "offhand", entity.getItemBySlot(EquipmentSlot.OFFHAND), l -> l == ActivationLocation.ANY_HAND);
        if (entity instanceof Player player) {
            for (int i = 0; i < 9; i++) {
                collect(wanted, "hotbar_" + i, player.getInventory().getItem(i), l -> l == ActivationLocation.HOTBAR);
            }
        }
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            collect(wanted, slot.name().toLowerCase(java.util.Locale.ROOT), entity.getItemBySlot(slot),
                    l -> l == ActivationLocation.ARMOR_ANY);
        }
        Map<ResourceLocation, Applied> current = applied.computeIfAbsent(entity, e -> new HashMap<>());
        for (Map.Entry<ResourceLocation, Applied> e : new ArrayList<>(current.entrySet())) {
            if (!e.getValue().equals(wanted.get(e.getKey()))) {
                AttributeInstance instance = entity.getAttribute(e.getValue().attribute());
                if (instance != null) instance.removeModifier(e.getKey());
                current.remove(e.getKey());
            }
        }
        for (Map.Entry<ResourceLocation, Applied> e : wanted.entrySet()) {
            AttributeInstance instance = entity.getAttribute(e.getValue().attribute());
            if (instance == null) continue;
            Modifiers.put(instance, e.getKey(), e.getValue().amount(), e.getValue().op());
            current.put(e.getKey(), e.getValue());
        }
        if (current.isEmpty()) applied.remove(entity);
    }

    private void collect(Map<ResourceLocation, Applied> out, String slot, ItemStack stack,
            Predicate<ActivationLocation> active) {
        for (ItemAttributeGrant g : componentGrants(stack)) {
            if (!active.test(g.activation())) continue;
            LogicalAttributeDefinition definition = attributes.resolve(g.attributeId()).orElse(null);
            if (definition == null) continue;
            out.put(Modifiers.itemId(slot, g.sourceId()), new Applied(definition.backing(), g.amount(), g.operation()));
        }
    }
}
