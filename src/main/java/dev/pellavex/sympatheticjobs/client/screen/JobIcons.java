/*
 * Resolves a job to an item stack for display. A per-job override takes precedence over the
 * built-in default, and the chosen id is looked up in the item registry. An id that is missing,
 * unregistered or maps to air yields a barrier stack. Both maps are static, so an override applies
 * everywhere the icon is drawn.
 */
package dev.pellavex.sympatheticjobs.client.screen;

import dev.pellavex.sympatheticjobs.api.JobId;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Default item icon per job, with optional per-job item overrides.
 * Unknown registry ids and air fall back to {@link Items#BARRIER}.
 */
public final class JobIcons {
    private static final Map<JobId, ResourceLocation> DEFAULTS = new EnumMap<>(JobId.class);
    private static final Map<JobId, ResourceLocation> OVERRIDES = new EnumMap<>(JobId.class);

    static {
        DEFAULTS.put(JobId.MINER, id("minecraft:iron_pickaxe"));
        DEFAULTS.put(JobId.ARTISAN, id("minecraft:crafting_table"));
        DEFAULTS.put(JobId.BREWER, id("minecraft:brewing_stand"));
        DEFAULTS.put(JobId.FIGHTER, id("minecraft:iron_sword"));
        DEFAULTS.put(JobId.HUNTER, id("minecraft:bow"));
        DEFAULTS.put(JobId.ENCHANTER, id("minecraft:enchanting_table"));
        DEFAULTS.put(JobId.EXPLORER, id("minecraft:compass"));
        DEFAULTS.put(JobId.FARMER, id("minecraft:iron_hoe"));
        DEFAULTS.put(JobId.COOK, id("minecraft:cooked_beef"));
        DEFAULTS.put(JobId.SHAMAN, id("minecraft:golden_apple"));
        DEFAULTS.put(JobId.LUMBERJACK, id("minecraft:iron_axe"));
        DEFAULTS.put(JobId.GUARDIAN, id("minecraft:shield"));
    }

    private JobIcons() {
    }

    private static ResourceLocation id(String value) {
        return ResourceLocation.parse(value);
    }

    /**
     * Passing null removes the override so the default applies again.
     */
    public static void setOverride(JobId job, ResourceLocation itemId) {
        if (itemId == null) {
            OVERRIDES.remove(job);
        } else {
            OVERRIDES.put(job, itemId);
        }
    }

    public static ItemStack iconFor(JobId job) {
        // Takes the override if one is set, else the default; a job with neither yields null and
        // ends at the barrier.
        ResourceLocation itemId = OVERRIDES.getOrDefault(job, DEFAULTS.get(job));
        if (itemId != null) {
            Item item = BuiltInRegistries.ITEM.getOptional(itemId).orElse(null);
            // A new stack is built on each call, so callers can change it without affecting other
            // callers.
            if (item != null && item != Items.AIR) return new ItemStack(item);
        }
        return new ItemStack(Items.BARRIER);
    }

}
