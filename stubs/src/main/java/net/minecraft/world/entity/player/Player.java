// Stand-in for Minecraft 1.21.1's Player: a living entity with a game profile, inventory, food data and abilities.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    public AbstractContainerMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public static AttributeSupplier.Builder createAttributes() { return createLivingAttributes(); }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    public Abilities getAbilities() { return abilities; }
    public boolean isCreative() { return abilities.instabuild; }
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.getItem(Inventory.SLOT_OFFHAND);
            default -> inventory.getItem(Inventory.INVENTORY_SIZE + slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.setItem(Inventory.SLOT_OFFHAND, stack);
            default -> inventory.setItem(Inventory.INVENTORY_SIZE + slot.getIndex(), stack);
        }
    }

    // Throws the stack from eye height as a new item entity in the level.
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // includeThrowerName is ignored here; Minecraft also sets a pickup delay, a throw motion
        // and the thrower.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    @Override
    protected boolean isInvulnerableTo(DamageSource source) {
        // Only the abilities flag counts here, while Minecraft's player also checks the base
        // entity rule and the drowning, fall, fire and freeze damage game rules.
        return abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    // A dead player stays in the level (no respawn rules here).
    @Override
    protected void die(DamageSource source) {
    }

    @Override
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        foodData.eat(food);
        return super.eat(level, stack, food);
    }

    // The living tick, then PlayerTickEvent.Post.
    @Override
    public void tick() {
        // Only the Post event is posted, while NeoForge's player tick also posts
        // PlayerTickEvent.Pre before the living tick.
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
