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
import net.minecraft.world.entity.animal.Animal;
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
    /**
     * A wolf here is a bare tamable animal with only max health, not Minecraft's own wolf class
     * with its behaviour.
     */
    public static final EntityType<TamableAnimal> WOLF = registerLiving("wolf", (type, level) -> new TamableAnimal(type, level) {}, 0.6F, 0.85F, health(8.0));
    /**
     * A bare living entity stands in for Minecraft's armor stand class, so none of that class's
     * own rules apply.
     */
    public static final EntityType<LivingEntity> ARMOR_STAND = registerLiving("armor_stand", (type, level) -> new LivingEntity(type, level) {}, 0.5F, 1.975F, health(20.0));

    static {
        // The other vanilla animals that the mod's tags list: width, height and max health as in the game (the horses and
        // llamas at the low end of their 15-30 roll). Cats and parrots can be tamed, so they are tamable animals.
        EntityType.<TamableAnimal>registerLiving("cat", (type, level) -> new TamableAnimal(type, level) {}, 0.6F, 0.7F, health(10.0));
        EntityType.<TamableAnimal>registerLiving("parrot", (type, level) -> new TamableAnimal(type, level) {}, 0.5F, 0.9F, health(6.0));
        animal("armadillo", 0.7F, 0.65F, 12.0);
        animal("axolotl", 0.75F, 0.42F, 14.0);
        animal("bat", 0.5F, 0.9F, 6.0);
        animal("bee", 0.7F, 0.6F, 10.0);
        animal("camel", 1.7F, 2.375F, 32.0);
        animal("chicken", 0.4F, 0.7F, 4.0);
        animal("cod", 0.5F, 0.3F, 3.0);
        animal("dolphin", 0.9F, 0.6F, 10.0);
        animal("donkey", 1.3964844F, 1.5F, 15.0);
        animal("fox", 0.6F, 0.7F, 10.0);
        animal("frog", 0.5F, 0.5F, 10.0);
        animal("glow_squid", 0.8F, 0.8F, 10.0);
        animal("goat", 0.9F, 1.3F, 10.0);
        animal("hoglin", 1.3964844F, 1.4F, 40.0);
        animal("horse", 1.3964844F, 1.6F, 15.0);
        animal("llama", 0.9F, 1.87F, 15.0);
        animal("mooshroom", 0.9F, 1.4F, 10.0);
        animal("mule", 1.3964844F, 1.6F, 15.0);
        animal("ocelot", 0.6F, 0.7F, 10.0);
        animal("panda", 1.3F, 1.25F, 20.0);
        animal("pig", 0.9F, 0.9F, 10.0);
        animal("polar_bear", 1.4F, 1.4F, 30.0);
        animal("pufferfish", 0.7F, 0.7F, 3.0);
        animal("rabbit", 0.4F, 0.5F, 3.0);
        animal("salmon", 0.7F, 0.4F, 3.0);
        animal("sheep", 0.9F, 1.3F, 8.0);
        animal("sniffer", 1.9F, 1.75F, 14.0);
        animal("squid", 0.8F, 0.8F, 10.0);
        animal("strider", 0.9F, 1.7F, 20.0);
        animal("tadpole", 0.4F, 0.3F, 6.0);
        animal("trader_llama", 0.9F, 1.87F, 15.0);
        animal("tropical_fish", 0.5F, 0.4F, 3.0);
        animal("turtle", 1.2F, 0.4F, 30.0);
    }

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

    private static void animal(String name, float width, float height, double maxHealth) {
        // Each such kind is a bare Animal with only max health, where Minecraft gives every kind
        // its own class, behaviour and further attributes such as movement speed.
        EntityType.<Animal>registerLiving(name, (type, level) -> new Animal(type, level) {}, width, height, health(maxHealth));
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
