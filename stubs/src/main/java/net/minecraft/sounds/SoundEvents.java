// Stand-in for Minecraft 1.21.1's SoundEvents: the vanilla sounds the mod names, registered as minecraft:<id>.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only two of Minecraft's sounds are defined here.
 */
public final class SoundEvents {
    public static final SoundEvent SPLASH_POTION_BREAK = register("entity.splash_potion.break");
    public static final SoundEvent VILLAGER_CELEBRATE = register("entity.villager.celebrate");

    private SoundEvents() {}

    private static SoundEvent register(String id) {
        ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, location, SoundEvent.createVariableRangeEvent(location));
    }
}
