/*
 * Decides whether a player's chest and leg slots pass the explorer armor rule: the Player overload
 * reads both equipment slots and hands them to the stack-level check, which accepts two empty
 * slots or two stacks that each pass the per-item test.
 */
package dev.pellavex.sympatheticjobs.common.jobs.explorer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Checks for no chestplate and leggings, or a leather, gold, iron, chainmail, or tagged pairing. */
public final class ExplorerArmorGate {
    public static final TagKey<Item> ALLOWED_ARMOR = TagKey.create(Registries.ITEM,
        ResourceLocation.fromNamespaceAndPath("sympatheticjobs", "explorer/allowed_armor"));

    private ExplorerArmorGate() {
    }

    public static boolean isSatisfied(Player player) {
        return isSatisfied(player.getItemBySlot(EquipmentSlot.CHEST), player.getItemBySlot(EquipmentSlot.LEGS));
    }

    /** Pure policy check on the given chest and leg item stacks. */
    static boolean isSatisfied(ItemStack chest, ItemStack legs) {
        // Both slots empty is the only case that skips the item test; one filled slot beside an
        // empty one fails, because an empty stack is never allowed.
        if (chest.isEmpty() && legs.isEmpty()) {
            return true;
        }
        return isAllowed(chest) && isAllowed(legs);
    }

    private static boolean isAllowed(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.is(ALLOWED_ARMOR)) {
            return true;
        }
        if (!(stack.getItem() instanceof ArmorItem armor)) {
            return false;
        }
        // A material holder without a registry key yields null and is rejected, so only the tag
        // above or the four listed vanilla material ids admit an item.
        ResourceLocation material = armor.getMaterial().getKey() == null
            ? null
            : armor.getMaterial().getKey().location();
        if (material == null) {
            return false;
        }
        String path = material.getPath();
        return material.getNamespace().equals("minecraft")
            && (path.equals("leather") || path.equals("chainmail")
            || path.equals("gold") || path.equals("iron"));
    }
}
