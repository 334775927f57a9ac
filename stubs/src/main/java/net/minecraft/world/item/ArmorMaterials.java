// Stand-in for Minecraft 1.21.1's ArmorMaterials: the vanilla armor materials the stand-in's armor items use, registered as minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ArmorMaterials {
    public static final Holder<ArmorMaterial> LEATHER = register("leather");
    public static final Holder<ArmorMaterial> DIAMOND = register("diamond");

    private ArmorMaterials() {}

    private static Holder<ArmorMaterial> register(String name) {
        return Registry.registerForHolder(BuiltInRegistries.ARMOR_MATERIAL, ResourceLocation.withDefaultNamespace(name), new ArmorMaterial());
    }
}
