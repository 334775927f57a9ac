/*
 * Builds a client `ModConfigSpec` with four boolean display toggles in a "display" section, each
 * defaulting to true. The static block must finish every `define` before `SPEC` is built. Each
 * getter reads its value through `getOrDefault`, so callers receive the declared default until the
 * config is loaded.
 */
package dev.pellavex.sympatheticjobs.common.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side display choices. All of them only change how existing facts are presented; no server
 * state is created or suppressed.
 */
public final class JobsClientConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue SHOW_FRIEND_MARKERS;
    public static final ModConfigSpec.BooleanValue SHOW_FRIEND_OUTLINES;
    public static final ModConfigSpec.BooleanValue SHOW_COOK_BUTTON;
    public static final ModConfigSpec.BooleanValue SHOW_XP_TOASTS;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // `push` places the following keys under "display", giving keys such as
        // `display.showFriendMarkers`. The `pop` below closes this section.
        b.comment("Client-side display options. These never change gameplay.").push("display");
        SHOW_FRIEND_MARKERS = b
                .comment("Show the direction/distance HUD marker for Shaman and Guardian friends who",
                        "are too far away to outline.")
                .define("showFriendMarkers", true);
        SHOW_FRIEND_OUTLINES = b.comment("Outline nearby friends in the job's colour (Shaman green, Guardian blue).")
                .define("showFriendOutlines", true);
        SHOW_COOK_BUTTON = b.comment("Show the Cook toggle overlay on supported crafting screens. When a modded",
                "screen cannot be injected safely, the rebindable key and HUD indicator are",
                "used instead regardless of this setting.")
                .define("showCookButton", true);
        SHOW_XP_TOASTS = b.comment("Show a small toast when a job levels up.").define("showXpToasts", true);
        b.pop();
        // Building only after all four `define` calls puts every toggle into the spec.
        SPEC = b.build();
    }

    /**
     * Private constructor: the class exposes only static state.
     */
    private JobsClientConfig() {
    }

    public static boolean showFriendMarkers() { return getOrDefault(SHOW_FRIEND_MARKERS); }
    public static boolean showFriendOutlines() { return getOrDefault(SHOW_FRIEND_OUTLINES); }
    public static boolean showCookButton() { return getOrDefault(SHOW_COOK_BUTTON); }
    public static boolean showXpToasts() { return getOrDefault(SHOW_XP_TOASTS); }

    /**
     * Lets callers read a toggle at any point in startup without handling config errors.
     */
    private static boolean getOrDefault(ModConfigSpec.BooleanValue value) {
        // Before the config file is loaded, the declared default is returned, which is true for
        // all four toggles.
        if (!SPEC.isLoaded()) return value.getDefault();
        try {
            return value.get();
        } catch (IllegalStateException ignored) {
            return value.getDefault();
        }
    }
}
