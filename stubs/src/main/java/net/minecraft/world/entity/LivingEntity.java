// Stand-in for Minecraft 1.21.1's LivingEntity: health, absorption, attributes, effects, equipment, item use, last attacker.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private float absorptionAmount;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type), this::onAttributeUpdated);
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH);
    }

    // ---- attributes and health
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    private void onAttributeUpdated(AttributeInstance instance) {
        if (instance.getAttribute().value() == Attributes.MAX_HEALTH.value() && health > getMaxHealth()) health = getMaxHealth();
    }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }
    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    public float getAbsorptionAmount() { return absorptionAmount; }
    /**
     * Only negative amounts are cut to 0 here; Minecraft also caps absorption at the entity's
     * max-absorption attribute.
     */
    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }

    // Posts LivingHealEvent (cancel = no healing), then raises health.
    public void heal(float amount) {
        // A listener's change to the amount is ignored: the amount passed in is healed, where
        // NeoForge heals the event's amount and stops at zero or less.
        if (NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount)).isCanceled()) return;
        if (health > 0.0F) setHealth(health + amount);
    }

    // LivingIncomingDamageEvent (cancel = no damage), shield block, Resistance, absorption, health, LivingDamageEvent.Post.
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // No armor or enchantment reduction applies, and there is no invulnerability window after
        // a hit. So unlike Minecraft, every accepted call deals its full damage, even several in
        // one tick.
        if (level().isClientSide() || isRemoved() || isDeadOrDying() || isInvulnerableTo(source)) return false;
        LivingIncomingDamageEvent incoming = new LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(incoming).isCanceled()) return false;
        DamageContainer container = new DamageContainer(source, incoming.getAmount());
        if (container.getNewDamage() <= 0.0F) return false;
        if (isBlocking()) {
            // No facing is kept: a shield blocks hits that come from an entity.
            boolean blocked = source.getEntity() != null || source.getDirectEntity() != null;
            // Damage types that Minecraft lets pass a shield are blocked here too whenever an
            // entity is the source.
            LivingShieldBlockEvent block = new LivingShieldBlockEvent(this, source, container, blocked,
                    container.getNewDamage(), container.getNewDamage());
            if (!NeoForge.EVENT_BUS.post(block).isCanceled() && block.getBlocked()) {
                container.setNewDamage(container.getNewDamage() - Math.max(0.0F, block.getBlockedDamage()));
                if (container.getNewDamage() <= 0.0F) return false;
            }
        }
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null) {
            float damage = container.getNewDamage();
            float kept = Math.max(damage * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
            container.reduce(DamageContainer.Reduction.MOB_EFFECTS, damage - kept);
        }
        float absorbed = Math.min(absorptionAmount, Math.max(0.0F, container.getNewDamage()));
        if (absorbed > 0.0F) {
            setAbsorptionAmount(absorptionAmount - absorbed);
            container.reduce(DamageContainer.Reduction.ABSORPTION, absorbed);
        }
        float dealt = Math.max(0.0F, container.getNewDamage());
        if (dealt > 0.0F) setHealth(health - dealt);
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, dealt, container.reductions()));
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected boolean isInvulnerableTo(DamageSource source) { return false; }

    // No death rules: a dead non-player is removed at once.
    protected void die(DamageSource source) {
        // NeoForge's LivingDeathEvent is not posted, so no listener can stop a death, and nothing
        // drops.
        remove(RemovalReason.KILLED);
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public void setLastHurtByMob(LivingEntity attacker) { this.lastHurtByMob = attacker; }

    // ---- effects
    public Collection<MobEffectInstance> getActiveEffects() { return new ArrayList<>(activeEffects.values()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }

    // Posts MobEffectEvent.Applicable; DO_NOT_APPLY refuses the effect.
    public boolean canBeAffected(MobEffectInstance instance) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, instance);
        NeoForge.EVENT_BUS.post(event);
        return event.getResult() != MobEffectEvent.Applicable.Result.DO_NOT_APPLY;
    }

    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    // Posts Applicable, then Added; a new effect is stored, an existing one is updated when the new one is stronger or longer.
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        if (!canBeAffected(instance)) return false;
        MobEffectInstance old = activeEffects.get(instance.getEffect().value());
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, instance, source));
        if (old == null) {
            activeEffects.put(instance.getEffect().value(), instance);
            instance.getEffect().value().onEffectStarted(this, instance.getAmplifier());
            return true;
        }
        int oldAmplifier = old.getAmplifier();
        if (!old.update(instance)) return false;
        if (old.getAmplifier() != oldAmplifier) old.getEffect().value().onEffectStarted(this, old.getAmplifier());
        return true;
    }

    // Posts MobEffectEvent.Remove (cancel = kept).
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance present = activeEffects.get(effect.value());
        if (present == null) return false;
        if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect, present)).isCanceled()) return false;
        activeEffects.remove(effect.value());
        present.getEffect().value().onEffectRemoved(this, present.getAmplifier());
        return true;
    }

    // Counts every effect down; an effect that runs out posts MobEffectEvent.Expired (cancel = kept) and leaves.
    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        List<MobEffectInstance> expired = new ArrayList<>();
        while (it.hasNext()) {
            MobEffectInstance instance = it.next();
            if (!instance.tick()) expired.add(instance);
        }
        for (MobEffectInstance instance : expired) {
            if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance)).isCanceled()) continue;
            if (activeEffects.remove(instance.getEffect().value(), instance))
                instance.getEffect().value().onEffectRemoved(this, instance.getAmplifier());
        }
    }

    // ---- equipment and item use
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }

    // No use animations here: food takes its eating time, the minecraft:shield item blocks until released, others 32 ticks.
    private static boolean isShield(ItemStack stack) {
        ResourceLocation id = stack.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && id.getNamespace().equals("minecraft") && id.getPath().equals("shield");
    }

    private static int useDuration(ItemStack stack) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null) return food.eatDurationTicks();
        return isShield(stack) ? 72000 : 32;
    }

    // Posts LivingEntityUseItemEvent.Start (cancel = not used).
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        int duration = useDuration(stack);
        if (NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack, duration)).isCanceled()) return;
        useItem = stack;
        useItemRemaining = duration;
        usedHand = hand;
    }

    // Posts LivingEntityUseItemEvent.Stop, then stops using the item.
    public void releaseUsingItem() {
        if (!isUsingItem()) return;
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(this, useItem, useItemRemaining));
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    // The item's finishUsingItem runs, LivingEntityUseItemEvent.Finish is posted, the result goes to the hand.
    protected void completeUsingItem() {
        ItemStack before = useItem.copy();
        ItemStack result = useItem.finishUsingItem(level(), this);
        LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, before, useItemRemaining, result);
        NeoForge.EVENT_BUS.post(finish);
        InteractionHand hand = usedHand;
        stopUsingItem();
        if (finish.getResultStack() != getItemInHand(hand)) setItemInHand(hand, finish.getResultStack());
    }

    /**
     * A shield blocks from the first tick of use here; Minecraft waits until it has been raised
     * for 5 ticks.
     */
    public boolean isBlocking() { return isUsingItem() && isShield(useItem); }

    public boolean isFallFlying() { return false; }

    // Applies the food's effects and uses up one of the stack.
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        for (FoodProperties.PossibleEffect possible : food.effects()) {
            if (getRandom().nextFloat() < possible.probability()) addEffect(new MobEffectInstance(possible.effect()));
        }
        // The stack always shrinks here; Minecraft leaves a creative player's stack whole.
        stack.shrink(1);
        return stack;
    }

    @Override
    public void tick() {
        super.tick();
        tickEffects();
        if (isUsingItem() && --useItemRemaining <= 0) completeUsingItem();
        if (!level().isClientSide()) detectEquipmentChanges();
    }

    // On the server, each slot whose item changed since the last tick (a new held item or hotbar slot, too) posts the event.
    private void detectEquipmentChanges() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack from = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack to = getItemBySlot(slot);
            if (ItemStack.matches(from, to)) continue;
            lastEquipment.put(slot, to.copy());
            NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, from, to));
        }
    }
}
