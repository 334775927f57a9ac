// Stand-in for Minecraft 1.21.1's DamageSources: makes DamageSources from the level's damage type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final RegistryAccess registryAccess;

    public DamageSources(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    // The registered type when the data defines it, otherwise a plain type of that name.
    private Holder<DamageType> type(String name) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        return registryAccess.registry(Registries.DAMAGE_TYPE).flatMap(r -> r.getHolder(key))
                .<Holder<DamageType>>map(h -> h).orElseGet(() -> Holder.direct(new DamageType(name, 0.1F)));
    }

    public DamageSource generic() { return new DamageSource(type("generic")); }
    public DamageSource playerAttack(Player player) { return new DamageSource(type("player_attack"), player); }
    public DamageSource arrow(Entity arrow, Entity owner) { return new DamageSource(type("arrow"), arrow, owner); }
}
