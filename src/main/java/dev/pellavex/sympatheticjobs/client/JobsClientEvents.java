/*
 * Connects the mod's client input to the game. The nested ModBus methods register each mapping
 * from JobsKeyMappings and place the friend-marker layer above the hotbar. The game-bus handlers
 * run once per client tick and on logout. Each tick first advances the selection-screen logic in
 * ClientJobsState, then turns queued key clicks into a menu screen or server packets. Logging out
 * resets the per-session client state.
 */
package dev.pellavex.sympatheticjobs.client;

import dev.pellavex.sympatheticjobs.SympatheticJobs;
import dev.pellavex.sympatheticjobs.client.hud.FriendMarkerOverlay;
import dev.pellavex.sympatheticjobs.client.key.JobsKeyMappings;
import dev.pellavex.sympatheticjobs.client.screen.JobsMenuScreen;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

/** Key inputs and client-scoped event handlers. */
@EventBusSubscriber(modid = "sympatheticjobs", value = Dist.CLIENT)
public final class JobsClientEvents {
    /** Mod-bus half: registers key mappings and GUI layers. */
    public static final class ModBus {
        private ModBus() {}

        /**
         * Registers the same four mappings that onClientTick later drains and polls.
         */
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            for (KeyMapping mapping : JobsKeyMappings.all()) event.register(mapping);
        }

        /**
         * Placing the layer above HOTBAR draws the markers after the hotbar, on top of it.
         */
        public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
            event.registerAbove(VanillaGuiLayers.HOTBAR,
                    SympatheticJobs.id("friend_markers"), FriendMarkerOverlay.INSTANCE);
        }
    }

    private JobsClientEvents() {}

    /**
     * Drives the selection screen and handles the mod's key presses once per client tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Called before the enabled and player checks, so it runs every tick whatever either
        // reports.
        ClientJobsState.tickSelectionScreen();
        // While disabled, drain queued clicks so they don't fire once the mod is enabled again.
        if (!ClientJobsState.enabled()) {
            for (KeyMapping key : JobsKeyMappings.all()) while (key.consumeClick()) {/* drain queued clicks */}
            return;
        }
        if (mc.player == null || mc.level == null) return;

        // Each while loop consumes every click queued since the last tick. A menu click is dropped
        // while the initial selection is still needed, while another screen or overlay is up, or
        // while a container other than the player's own inventory is open.
        while (JobsKeyMappings.OPEN_MENU.consumeClick()) {
            if (!ClientJobsState.state().needsInitialSelection()
                    && mc.screen == null && mc.getOverlay() == null
                    && mc.player.containerMenu == mc.player.inventoryMenu) {
                mc.setScreen(new JobsMenuScreen());
            }
        }
        while (JobsKeyMappings.JOB_ABILITY.consumeClick()) {
            // Each queued press sends its own packet, so two presses in one tick send two.
            PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        }
        while (JobsKeyMappings.COOK_TOGGLE.consumeClick()) {
            PacketDistributor.sendToServer(new JobsPayloads.CookToggle());
        }
        while (JobsKeyMappings.SELECT_FRIEND.consumeClick()) {
            sendFriendSelection(mc);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears session state on disconnect so it does not carry into the next connection.
        ClientJobsState.resetSession();
    }

    private static void sendFriendSelection(Minecraft mc) {
        HitResult hit = mc.hitResult;
        // Only a crosshair resting on an entity counts; a block or a miss sends nothing.
        if (!(hit instanceof EntityHitResult entityHit)) return;
        Entity target = entityHit.getEntity();
        // Holding Shift sets the evict flag in the same packet rather than sending a different
        // message.
        boolean evict = Screen.hasShiftDown();
        // The target is sent by its numeric entity id.
        PacketDistributor.sendToServer(new JobsPayloads.SelectFriend(target.getId(), evict));
    }
}
