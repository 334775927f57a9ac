/*
 * Adds a small cook toggle button to crafting and inventory screens when the mod is enabled, the
 * config allows it and COOK is usable. One static field holds the button: it is created on screen
 * init, refreshed before each render of a container screen, and cleared when a screen closes.
 * Pressing it sends the same CookToggle packet as the key mapping. Its tick or cross label follows
 * the client's cookToggle state.
 */
package dev.pellavex.sympatheticjobs.client.screen;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.client.ClientJobsState;
import dev.pellavex.sympatheticjobs.common.config.JobsClientConfig;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Small toggle button in the top-right corner of crafting and inventory screens while
 * {@link JobId#COOK COOK} is usable for the local player. Clicking it sends {@link JobsPayloads.CookToggle}.
 */
@EventBusSubscriber(modid = "sympatheticjobs", value = Dist.CLIENT)
public final class CookToggleOverlay {
    private static final int SIZE = 16;
    private static final int RIGHT_INSET = 24;
    private static final int TOP_INSET = 6;

    /**
     * Shared across screens; init overwrites it and closing sets it back to null.
     */
    private static Button button;

    private CookToggleOverlay() {}

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!ClientJobsState.enabled()) return;
        Screen screen = event.getScreen();
        if (!isSupported(screen)) return;
        if (!JobsClientConfig.showCookButton()) return;
        if (!ClientJobsState.state().isUsable(JobId.COOK)) return;
        // The cast holds because isSupported accepts only two container screen types.
        AbstractContainerScreen<?> container = (AbstractContainerScreen<?>) screen;
        // Anchors to the panel's right edge: for a 176-wide panel at left 100, x = 100 + 176 - 24
        // = 252, leaving 8 pixels right of the 16-pixel button.
        int x = container.getGuiLeft() + container.getXSize() - RIGHT_INSET;
        int y = container.getGuiTop() + TOP_INSET;
        button = Button.builder(label(),
                        b -> PacketDistributor.sendToServer(new JobsPayloads.CookToggle()))
                .bounds(x, y, SIZE, SIZE)
                .tooltip(Tooltip.create(Component.translatable("key.sympatheticjobs.cook_toggle")))
                .build();
        event.addListener(button);
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Pre event) {
        // Rechecked every frame, so the button hides and disables itself if the mod is turned off
        // or COOK stops being usable while the screen is open.
        if (button == null || !(event.getScreen() instanceof AbstractContainerScreen<?>)) return;
        button.visible = ClientJobsState.enabled() && ClientJobsState.state().isUsable(JobId.COOK);
        button.active = button.visible;
        button.setMessage(label());
    }

    @SubscribeEvent
    public static void onScreenClose(ScreenEvent.Closing event) {
        // Dropping the reference stops later render events from touching a button that belonged to
        // a closed screen.
        button = null;
    }

    private static Component label() {
        return Component.literal(ClientJobsState.state().cookToggle() ? "✔" : "✘");
    }

    private static boolean isSupported(Screen screen) {
        return screen instanceof CraftingScreen || screen instanceof InventoryScreen;
    }
}
