// Stand-in for NeoForge 21.1's ScreenEvent: game-bus events for a screen's init, render and closing.
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    /** Posted when a screen is closed or replaced. */
    public static class Closing extends ScreenEvent {
        public Closing(Screen screen) { super(screen); }
    }

    public static abstract class Init extends ScreenEvent {
        private final Consumer<GuiEventListener> add;

        protected Init(Screen screen, Consumer<GuiEventListener> add) {
            super(screen);
            this.add = add;
        }

        /** Adds a widget to the screen (drawn too when it is Renderable). */
        public void addListener(GuiEventListener listener) { add.accept(listener); }

        /** Posted after the screen's own init() built its widgets. */
        public static class Post extends Init {
            public Post(Screen screen, Consumer<GuiEventListener> add) { super(screen, add); }
        }
    }

    public static abstract class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;

        protected Render(Screen screen, GuiGraphics guiGraphics) {
            super(screen);
            this.guiGraphics = guiGraphics;
        }

        public GuiGraphics getGuiGraphics() { return guiGraphics; }

        /** Posted before the screen draws; cancelling skips the screen's drawing. */
        public static class Pre extends Render implements ICancellableEvent {
            public Pre(Screen screen, GuiGraphics guiGraphics) { super(screen, guiGraphics); }
        }
    }
}
