/*
 * Connects the runtime to NeoForge events. The server binds when it starts and again before each
 * server tick. Living entities are prepared on level join at highest priority. Owned effects are
 * reconciled after each tick for entities that carry pause state. Every added effect goes to
 * externalWrite. On stopping, the stopping flag is set and the clock is sampled once more. Once
 * the server has stopped, all cached runtime state is cleared.
 */
package dev.pellavex.sympatheticjobs.common.runtime;

import dev.pellavex.sympatheticjobs.common.registry.JobsAttachments;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "sympatheticjobs")
public final class JobsRuntimeEvents {
    private JobsRuntimeEvents() {}

    @SubscribeEvent public static void onStarting(ServerStartingEvent event) {
        JobsRuntime.initialize(event.getServer());
    }

    @SubscribeEvent public static void onServerTick(ServerTickEvent.Pre event) {
        JobsRuntime.initialize(event.getServer());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void onJoin(EntityJoinLevelEvent event) {
        if (!event.getLevel().isClientSide() && event.getEntity() instanceof LivingEntity living)
            JobsRuntime.prepareEntity(living);
    }

    /**
     * The hasData check skips entities Jobs never touched, without attaching a new state to them.
     */
    @SubscribeEvent public static void onTick(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()
                || !(event.getEntity() instanceof LivingEntity living)
                || !living.hasData(JobsAttachments.PAUSE_STATE.get())) return;
        JobsOwnedEffects.reconcile(living, living.getData(JobsAttachments.PAUSE_STATE.get()));
    }

    @SubscribeEvent public static void onEffectAdded(MobEffectEvent.Added event) {
        if (!event.getEntity().level().isClientSide())
            JobsOwnedEffects.externalWrite(event.getEntity(), event.getEffectInstance());
    }

    /**
     * The final sample moves the clock's sample time up to shutdown, so disabled time until then
     * is counted.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void onStopping(ServerStoppingEvent event) {
        JobsRuntime.setStopping();
        JobsRuntime.sample(event.getServer());
    }

    @SubscribeEvent public static void onStopped(ServerStoppedEvent event) { JobsRuntime.reset(); }
}
