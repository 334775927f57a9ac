package dev.pellavex.sympatheticjobs.common.compat;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.world.item.ItemStack;

/**
 * Better Combat registers custom attack attributes for modded weapons whose item classes do not
 * extend {@code SwordItem}/{@code AxeItem}. A stack carrying Better Combat's
 * {@link WeaponAttributes} is treated as melee.
 */
final class BetterCombatWeaponClassifier implements WeaponClassifier {
    
    @Override
    public boolean isMelee(ItemStack stack) {
        // A stack counts as melee if it has Better Combat attributes or if it matches the vanilla
        // type and tag checks.
        return hasWeaponAttributes(stack) || WeaponClassifier.super.isMelee(stack);
    }

    @Override
    public boolean isTool(ItemStack stack) {
        return WeaponClassifier.super.isTool(stack);
    }

    private static boolean hasWeaponAttributes(ItemStack stack) {
        // An empty stack never has weapon attributes, and the lookup is skipped for it.
        if (stack.isEmpty()) {
            return false;
        }
        
        // Any failure from Better Combat, including linkage errors, is treated as "no attributes".
        try {
            WeaponAttributes attributes = WeaponRegistry.getAttributes(stack);
            return attributes != null;
        } catch (Throwable t) {
            return false;
        }
    }
}
