/*
 * Defines two ranged entity attributes, adds both to every living entity type during attribute
 * modification, and reads them back with neutral fallbacks. The ranged helper registers each
 * attribute lazily through the deferred register, which init attaches to the mod bus. Entities
 * carry the attributes only if onModifyAttributes is wired to the attribute modification event.
 * Callers use jobsXpGain and cooldownReduction, which share one guarded read.
 */
package dev.pellavex.sympatheticjobs.common.registry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class JobsAttributes {

    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.ATTRIBUTE, "sympatheticjobs");

    /** Jobs XP gain modifier. Base 0, range -1 to 100. */
    public static final DeferredHolder<Attribute, Attribute> JOBS_XP_GAIN =
            ranged("jobs_xp_gain", 0.0, -1.0, 100.0);

    /** Ability-cooldown reduction. Base 0, range -1 to 1. */
    public static final DeferredHolder<Attribute, Attribute> COOLDOWN_REDUCTION =
            ranged("cooldown_reduction", 0.0, -1.0, 1.0);

    /** Both universal attributes, added to every living entity type. */
    private static final List<Holder<Attribute>> UNIVERSAL = List.of(JOBS_XP_GAIN, COOLDOWN_REDUCTION);

    private JobsAttributes() {
    }

    /** A RangedAttribute with a localizable description and client sync. */
    private static DeferredHolder<Attribute, Attribute> ranged(String path, double def, double min, double max) {
        // The translation key is the fixed prefix plus the registry path; for example,
        // JOBS_XP_GAIN gets "attribute.name.sympatheticjobs.jobs_xp_gain".
        String descriptionId = "attribute.name.sympatheticjobs." + path;
        // RangedAttribute clamps the computed value into [min, max]. For example,
        // cooldown_reduction with modifiers totalling 1.5 reads as 1.0. Syncable sends the value
        // to clients.
        Supplier<Attribute> factory = () -> new RangedAttribute(descriptionId, def, min, max).setSyncable(true);
        // The supplier defers construction until the registry fires, so descriptionId and the
        // bounds are captured here and used later.
        return ATTRIBUTES.register(path, factory);
    }

    // ------------------------------------------------------------------------------------------------
    // Read helpers. Every read is guarded: missing attribute, non-finite value, and a null entity all
    // return the neutral 0.0.
    // ------------------------------------------------------------------------------------------------

    public static double jobsXpGain(LivingEntity entity) {
        return read(entity, JOBS_XP_GAIN);
    }

    public static double cooldownReduction(LivingEntity entity) {
        return read(entity, COOLDOWN_REDUCTION);
    }

    /**
     * A null entity returns 0.0. So does an entity whose type never received the attribute, where
     * getAttribute yields null. A NaN or infinite value also returns 0.0. In each case a caller
     * applying the result adds nothing.
     */
    private static double read(LivingEntity entity, Holder<Attribute> attribute) {
        if (entity == null) return 0.0;
        AttributeInstance inst = entity.getAttribute(attribute);
        if (inst == null) return 0.0;
        double value = inst.getValue();
        return Double.isFinite(value) ? value : 0.0;
    }

    /** Adds the universal attributes to every entity type (idempotent — skips existing). */
    public static void onModifyAttributes(EntityAttributeModificationEvent event) {
        // getTypes lists each living entity type, so both attributes reach players and mobs alike.
        for (EntityType<? extends LivingEntity> type : event.getTypes()) {
            for (Holder<Attribute> attribute : UNIVERSAL) {
                // The has check keeps an existing registration untouched when the attribute was
                // already added by default attributes or another listener.
                if (!event.has(type, attribute)) {
                    event.add(type, attribute);
                }
            }
        }
    }

    public static void init(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
    }
}
