// Stand-in for Minecraft 1.21.1's EntityType: a factory and size per kind of entity, registered under minecraft: ids.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<Player> PLAYER = registerLiving("player", null, 0.6F, 1.8F, Player.createAttributes().build());
    public static final EntityType<Cow> COW = registerLiving("cow", Cow::new, 0.9F, 1.4F, Cow.createAttributes().build());
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<ThrownPotion> POTION = register("potion", ThrownPotion::new, 0.25F, 0.25F);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, 0.5F, 0.5F);
    public static final EntityType<TamableAnimal> WOLF = registerLiving("wolf", (type, level) -> new TamableAnimal(type, level) {}, 0.6F, 0.85F, health(8.0));
    public static final EntityType<LivingEntity> ARMOR_STAND = registerLiving("armor_stand", (type, level) -> new LivingEntity(type, level) {}, 0.5F, 1.975F, health(20.0));

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, float width, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), new EntityType<>(factory, width, height));
    }

    private static <T extends LivingEntity> EntityType<T> registerLiving(String name, EntityFactory<T> factory, float width, float height, AttributeSupplier attributes) {
        EntityType<T> type = register(name, factory, width, height);
        DefaultAttributes.put(type, attributes);
        return type;
    }

    private static AttributeSupplier health(double maxHealth) {
        return LivingEntity.createLivingAttributes().add(Attributes.MAX_HEALTH, maxHealth).build();
    }

    // Loads this class, so the vanilla types and their default attributes are registered.
    public static void bootstrap() {}

    // A new entity of this type in the level (not yet added to it); null for types made elsewhere (players).
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public boolean is(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag);
    }

    @Override
    public String toString() { return "EntityType[" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "]"; }
}
