// Stand-in for Minecraft 1.21.1's Minecraft: the single client holding the player, level, open screen, font, options, key mappings and HUD layers; ticks, routes input and renders to an image.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public final Font font = new Font();
    public final Options options = new Options();
    /** HUD layers in drawing order; the vanilla hotbar is the first. */
    public final LayeredDraw guiLayers = new LayeredDraw();
    private Overlay overlay;
    private int guiWidth = 427;
    private int guiHeight = 240;
    private int mouseX = -1;
    private int mouseY = -1;
    private boolean shiftDown;

    private Minecraft() {
        // Keybind text names the bound key, e.g. "O".
        java.util.function.Function<String, String> fallback = MutableComponent.keybindNames;
        MutableComponent.keybindNames = name -> {
            KeyMapping mapping = KeyMapping.byName(name);
            return mapping != null ? mapping.keyLabel() : fallback.apply(name);
        };
        guiLayers.add(VanillaGuiLayers.HOTBAR, (graphics, delta) -> {
            if (player == null || options.hideGui) return;
            int x = graphics.guiWidth() / 2 - 91;
            int y = graphics.guiHeight() - 22;
            graphics.fill(x, y, x + 182, y + 22, 0x80000000);
            for (int i = 0; i < 9; i++) graphics.renderOutline(x + 1 + i * 20, y + 1, 20, 20, 0xFF8B8B8B);
        });
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Joins the world as this server player: a ClientLevel over its level and a LocalPlayer copying it. */
    public void connect(ServerPlayer serverPlayer) {
        level = new ClientLevel(serverPlayer.serverLevel());
        player = new LocalPlayer(level, serverPlayer);
    }

    public Overlay getOverlay() { return overlay; }

    public int getGuiWidth() { return guiWidth; }

    public int getGuiHeight() { return guiHeight; }

    public boolean isShiftDown() { return shiftDown; }

    public void setShiftDown(boolean shiftDown) { this.shiftDown = shiftDown; }

    /** Closes the current screen (removed(), ScreenEvent.Closing) and shows the new one (init); null closes. */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && next != old) {
            old.removed();
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
        }
        screen = next;
        if (next != null) next.init(this, guiWidth, guiHeight);
    }

    /** Changes the GUI-scaled window size; the open screen is built again at the new size. */
    public void resize(int width, int height) {
        guiWidth = width;
        guiHeight = height;
        if (screen != null) screen.init(this, width, height);
    }

    /** One client tick: ClientTickEvent.Pre, the open screen's tick(), ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) player.syncFromServer();
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * Presses the registered key mapping with this name once. With a screen open, an IN_GAME mapping's key goes
     * to the screen instead (as a key press), as in the game. Escape, Up and Down go as raw keys
     * (key.keyboard.escape/up/down). Returns false when no mapping has that name.
     */
    public boolean pressKey(String name) {
        if (name.equalsIgnoreCase("escape") || name.equals("key.keyboard.escape")) {
            keyPressed(com.mojang.blaze3d.platform.InputConstants.KEY_ESCAPE);
            return true;
        }
        if (name.equals("key.keyboard.up") || name.equals("key.keyboard.down")) {
            keyPressed(name.endsWith("up") ? com.mojang.blaze3d.platform.InputConstants.KEY_UP : com.mojang.blaze3d.platform.InputConstants.KEY_DOWN);
            return true;
        }
        for (KeyMapping mapping : options.keyMappings) {
            if (!mapping.getName().equals(name)) continue;
            if (screen != null && mapping.getKeyConflictContext() == KeyConflictContext.IN_GAME) {
                if (mapping.getKey().getValue() >= 0) screen.keyPressed(mapping.getKey().getValue(), 0, 0);
            } else {
                mapping.click();
            }
            return true;
        }
        return false;
    }

    /** A raw key press (GLFW key code): to the open screen, or a click on every mapping bound to it. */
    public boolean keyPressed(int keyCode) {
        if (screen != null) return screen.keyPressed(keyCode, 0, 0);
        boolean any = false;
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.getKey().getType() == com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM
                    && mapping.getKey().getValue() == keyCode) {
                mapping.click();
                any = true;
            }
        }
        return any;
    }

    /** A left click at GUI coordinates on the open screen; the pointer stays there for rendering (tooltips, hover). */
    public boolean click(double x, double y) {
        mouseX = (int) x;
        mouseY = (int) y;
        return screen != null && screen.mouseClicked(x, y, 0);
    }

    /** A mouse wheel turn at GUI coordinates (positive scrolls up). */
    public boolean scroll(double x, double y, double amount) {
        mouseX = (int) x;
        mouseY = (int) y;
        return screen != null && screen.mouseScrolled(x, y, 0, amount);
    }

    public void moveMouse(double x, double y) {
        mouseX = (int) x;
        mouseY = (int) y;
    }

    /** Draws the HUD layers (with a level) and then the open screen (after ScreenEvent.Render.Pre). */
    public BufferedImage renderToImage(int scale) {
        GuiGraphics graphics = new GuiGraphics(guiWidth, guiHeight, scale);
        if (level != null) guiLayers.render(graphics, DeltaTracker.ONE);
        if (screen != null) {
            Screen shown = screen;
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(shown, graphics)).isCanceled()) {
                shown.renderWithTooltip(graphics, mouseX, mouseY, 1.0F);
            }
        }
        return graphics.image();
    }

    /** Writes renderToImage(3) as a PNG file. */
    public void saveScreenshot(Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(renderToImage(3), "png", file.toFile());
    }

    /** Leaves the world: ClientPlayerNetworkEvent.LoggingOut, then the screen closes and player and level go. */
    public void disconnect() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        setScreen(null);
        player = null;
        level = null;
        hitResult = null;
    }
}
