/*
 * Multiplies the drops of mobs in the hunter-animal tag when a real player with a usable hunter
 * job kills them. On each drops event, onDrops checks the runtime switch, the server side and the
 * victim tag. It then finds the killer through resolveHunter and turns the hunter's level into a
 * multiplier. For every non-empty drop it appends extra copies, so the final count is the original
 * count times the multiplier.
 */
package dev.pellavex.sympatheticjobs.common.jobs.hunter;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.provenance.JobsBlockTags;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Adds extra copies of hunter-animal drops according to the killing hunter's loot multiplier.
 */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class HunterLootHandler {

    private HunterLootHandler() {}

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!JobsRuntime.enabled()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) {
            return;
        }
        if (!victim.getType().is(JobsBlockTags.HUNTER_ANIMAL)) {
            return;
        }
        ServerPlayer hunter = resolveHunter(event);
        if (hunter == null || !JobsStateManager.get(hunter).hasUsableJob(JobId.HUNTER)) {
            return;
        }
        int hunterLevel = JobsStateManager.get(hunter).progress(JobId.HUNTER).level();
        int multiplier = JobValues.hunterLootMultiplier(hunterLevel);
        // Multipliers of 1 or less leave the drops untouched, so low-level hunters get no bonus.
        if (multiplier <= 1) {
            return;
        }
        // Works from a snapshot of the drops and adds the new entities in one call after the loop,
        // so each copy is based only on the original drops.
        List<ItemEntity> original = new ArrayList<>(event.getDrops());
        List<ItemEntity> additions = new ArrayList<>();
        for (ItemEntity entity : original) {
            ItemStack stack = entity.getItem();
            if (stack.isEmpty()) {
                continue;
            }
            // Each pass adds one more copy of the stack. For example, a multiplier of 3 on a stack
            // of 5 adds two entities of 5 each, giving 15 in total.
            for (int copy = 1; copy < multiplier; copy++) {
                int remaining = stack.getCount();
                // Splits a copy into chunks of at most the item's max stack size, so no spawned
                // entity holds an oversized stack.
                while (remaining > 0) {
                    int size = Math.min(remaining, stack.getMaxStackSize());
                    additions.add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(),
                            stack.copyWithCount(size)));
                    remaining -= size;
                }
            }
        }
        event.getDrops().addAll(additions);
    }

    /**
     * Returns null when the attributes API is not ready, or when the damage source's owner is not
     * a ServerPlayer or is a FakePlayer, so machine kills get no bonus.
     */
    private static ServerPlayer resolveHunter(LivingDropsEvent event) {
        if (!SympatheticAttributesApi.isReady()) {
            return null;
        }
        LivingEntity owner = SympatheticAttributesApi.damage().resolveOwner(event.getSource());
        if (owner instanceof ServerPlayer player && !(player instanceof FakePlayer)) {
            return player;
        }
        return null;
    }
}
