package dev.pellavex.sympatheticjobs.common.jobs.enchanter;

import java.lang.reflect.Method;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Enchanter denylist tag and the optional Apothic Enchanting max-level lookup.
 * A missing or failing Apothic hook falls back to the enchantment's own max level.
 */
public final class EnchanterCombineHandler {
    public static final TagKey<Enchantment> DENYLIST = TagKey.create(Registries.ENCHANTMENT,
            ResourceLocation.fromNamespaceAndPath("sympatheticjobs", "enchanter/denylist"));

    private EnchanterCombineHandler() {}

    /** Max level reported by Apothic Enchanting when present, otherwise the enchantment's own. */
    public static int externalMaxLevel(Enchantment enchantment) {
        // The holder class resolves the method once, when first used. The result is null when the
        // class or method is absent.
        Method method = ApothicHook.METHOD;
        if (method == null) return enchantment.getMaxLevel();
        try {
            Object value = method.invoke(null, enchantment);
            // A non-Integer result, including null, falls back to the enchantment's own max level.
            return value instanceof Integer level ? level : enchantment.getMaxLevel();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return enchantment.getMaxLevel();
        }
    }

    private static final class ApothicHook {
        private static final Method METHOD;

        static {
            Method resolved;
            try {
                resolved = Class.forName("dev.shadowsoffire.apothic_enchanting.asm.EnchHooks")
                        .getMethod("getMaxLevel", Enchantment.class);
            } catch (ReflectiveOperationException | LinkageError absent) {
                resolved = null;
            }
            METHOD = resolved;
        }
    }
}
