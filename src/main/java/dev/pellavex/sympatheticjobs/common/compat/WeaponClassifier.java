/*
 * Sorts item stacks into melee, tool, armor, projectile-weapon and axe groups, using vanilla item
 * classes and vanilla item tags. The groups overlap: an axe counts as melee, tool and axe at once.
 * Implementations override single checks and fall back to these defaults through
 * `WeaponClassifier.super`, as the Better Combat classifier does for melee.
 */
package dev.pellavex.sympatheticjobs.common.compat;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

/** Conservative item classes based on vanilla item types and tags. */
public interface WeaponClassifier {
    /**
     * An anonymous instance with no overrides, so every check uses the defaults below.
     */
    WeaponClassifier VANILLA = new WeaponClassifier() {};

    /**
     * Tridents count as melee here. Items in the sword or axe tags also count, even when their
     * class does not extend `SwordItem` or `AxeItem`.
     */
    default boolean isMelee(ItemStack stack) {
        return stack.getItem() instanceof SwordItem || stack.getItem() instanceof AxeItem
                || stack.getItem() instanceof TridentItem
                || stack.is(ItemTags.SWORDS) || stack.is(ItemTags.AXES);
    }

    /**
     * Any `DiggerItem`, or any item in the pickaxe, axe, shovel or hoe tags, counts as a tool.
     */
    default boolean isTool(ItemStack stack) {
        return stack.getItem() instanceof DiggerItem || stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.AXES)
                || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES);
    }

    default boolean isArmor(ItemStack stack) {
        return stack.getItem() instanceof ArmorItem;
    }

    default boolean isProjectileWeapon(ItemStack stack) {
        return stack.getItem() instanceof ProjectileWeaponItem || stack.getItem() instanceof BowItem
                || stack.getItem() instanceof CrossbowItem;
    }

    /**
     * Matching by class or by tag lets modded axes that carry only the axe tag pass.
     */
    default boolean isAxe(ItemStack stack) {
        return stack.getItem() instanceof AxeItem || stack.is(ItemTags.AXES);
    }
}
