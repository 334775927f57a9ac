// Stand-in for the Sympathetic Attributes core mod's setup: its own logical attributes (and their backing attributes), the grant attachment, the item-grant component and its game hooks.
package dev.fatsanfatih.sympatheticattributes.core;

import java.util.ArrayList;
import java.util.List;

import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.attribute.LogicalAttributeCategory;
import dev.fatsanfatih.sympatheticattributes.api.attribute.LogicalAttributeDefinition;
import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import dev.fatsanfatih.sympatheticattributes.api.attribute.UnitType;
import dev.fatsanfatih.sympatheticattributes.api.item.ItemAttributeGrant;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class SympatheticAttributesCore {
    public static final String NAMESPACE = "sympathetic_attributes";

    static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(Registries.ATTRIBUTE, NAMESPACE);
    static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, NAMESPACE);
    static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, NAMESPACE);

    /** Direct grants of an entity, saved with it. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<EntityGrants>> GRANTS =
            ATTACHMENTS.register("grants", () -> AttachmentType.builder(EntityGrants::new)
                    .serialize(EntityGrants.CODEC).build());

    /** Item grants stored on a stack. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<ItemAttributeGrant>>> ITEM_GRANTS =
            COMPONENTS.register("item_grants", () -> DataComponentType.<List<ItemAttributeGrant>>builder()
                    .persistent(ItemAttributeGrant.CODEC.listOf()).build());

    /** Backing attributes of the core's own logical attributes, added to every living entity type. */
    private static final List<Holder<Attribute>> BACKINGS = new ArrayList<>();
    private static final List<LogicalAttributeDefinition> DEFINITIONS = new ArrayList<>();

    static {
        for (String p : List.of("max_health_flat", "armor_flat", "armor_toughness_flat", "thickness", "fall_resistance"))
            define(p, UnitType.FLAT, LogicalAttributeCategory.DEFENSE);
        for (String p : List.of("step_height", "jump_height", "reach"))
            define(p, UnitType.FLAT, LogicalAttributeCategory.MOBILITY);
        define("luck_flat", UnitType.FLAT, LogicalAttributeCategory.UTILITY);
        for (String p : List.of("movement_speed_bonus", "swim_speed"))
            define(p, UnitType.MULTIPLIER, LogicalAttributeCategory.MOBILITY);
        define("mining_speed", UnitType.MULTIPLIER, LogicalAttributeCategory.UTILITY);
        for (String p : List.of("attack_damage_bonus", "attack_speed_percent", "arrow_damage", "draw_speed",
                "arrow_velocity", "magic_projectile_damage", "armor_pierce", "armor_shred", "critical_chance",
                "critical_damage", "execution_limit", "fire_damage", "cold_damage", "life_steal"))
            define(p, UnitType.PERCENT_BONUS, LogicalAttributeCategory.OFFENSE);
        for (String p : List.of("armor_percent", "armor_toughness_percent", "healing_received"))
            define(p, UnitType.PERCENT_BONUS, LogicalAttributeCategory.DEFENSE);
        for (String p : List.of("experience_gained", "hunger_efficiency", "mana_regeneration_bonus"))
            define(p, UnitType.PERCENT_BONUS, LogicalAttributeCategory.UTILITY);
    }

    private static boolean initialized;

    private SympatheticAttributesCore() {}

    /**
     * FLAT: base 0, range -1024..1024, op ADD_VALUE. PERCENT_BONUS: base 0 (0.15 = +15%), range -1..100.
     * MULTIPLIER: base 1 (1.15 = +15%), range 0..100, op ADD_MULTIPLIED_BASE.
     */
    private static void define(String path, UnitType unit, LogicalAttributeCategory category) {
        double def = unit == UnitType.MULTIPLIER ? 1.0 : 0.0;
        double min = unit == UnitType.FLAT ? -1024.0 : unit == UnitType.MULTIPLIER ? 0.0 : -1.0;
        double max = unit == UnitType.FLAT ? 1024.0 : 100.0;
        DeferredHolder<Attribute, Attribute> holder = ATTRIBUTES.register(path,
                () -> new RangedAttribute("attribute.name." + NAMESPACE + "." + path, def, min, max).setSyncable(true));
        BACKINGS.add(holder);
        DEFINITIONS.add(LogicalAttributeDefinition.builder(ResourceLocation.fromNamespaceAndPath(NAMESPACE, path), unit)
                .category(category)
                .customBacking(() -> holder)
                .recommendedOp(unit == UnitType.MULTIPLIER ? ModifierOpType.ADD_MULTIPLIED_BASE : ModifierOpType.ADD_VALUE)
                .defaultValue(def)
                .safeRange(min, max)
                .build());
    }

    /**
     * What the loader does when it loads the core: registers its registries on the mod bus, its logical
     * attributes, and its game hooks (grant expiry and item grants each entity tick, carrying grants over a
     * respawn, item-grant tooltip lines). Call once, before the mod is constructed. Afterwards the API is ready.
     */
    public static synchronized void init(IEventBus modBus) {
        if (initialized) return;
        initialized = true;
        ATTRIBUTES.register(modBus);
        ATTACHMENTS.register(modBus);
        COMPONENTS.register(modBus);
        modBus.addListener(SympatheticAttributesCore::onModifyAttributes);
        for (LogicalAttributeDefinition definition : DEFINITIONS) SympatheticAttributesApi.registerLogicalAttribute(definition);
        NeoForge.EVENT_BUS.addListener(SympatheticAttributesCore::onEntityTick);
        NeoForge.EVENT_BUS.addListener(SympatheticAttributesCore::onClone);
        NeoForge.EVENT_BUS.addListener(ItemGrantTooltip::onTooltip);
        SympatheticAttributesApi.markReady();
    }

    private static void onModifyAttributes(EntityAttributeModificationEvent event) {
        for (EntityType<? extends LivingEntity> type : event.getTypes()) {
            for (Holder<Attribute> attribute : BACKINGS) {
                if (!event.has(type, attribute)) event.add(type, attribute);
            }
        }
    }

    private static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof LivingEntity living && !living.level().isClientSide()) {
            SympatheticAttributesApi.grants().tick(living);
            SympatheticAttributesApi.items().tick(living);
        }
    }

    private static void onClone(PlayerEvent.Clone event) {
        SympatheticAttributesApi.grants().copyGrants(event.getOriginal(), event.getEntity(), event.isWasDeath());
    }
}
