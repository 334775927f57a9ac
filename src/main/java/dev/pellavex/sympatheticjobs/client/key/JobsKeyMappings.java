/*
 * Declares the mod's four key mappings, each limited to in-game use and grouped under one Controls
 * category. all lists them for registration and per-tick polling.
 */
package dev.pellavex.sympatheticjobs.client.key;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** Default bindings; each is rebindable in Controls under the mod's own category. */
public final class JobsKeyMappings {
    /**
     * Translation key for the category heading in Controls.
     */
    private static final String CATEGORY = "key.categories.sympatheticjobs";

    public static final KeyMapping OPEN_MENU = new KeyMapping("key.sympatheticjobs.open_menu",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_O, CATEGORY);
    public static final KeyMapping JOB_ABILITY = new KeyMapping("key.sympatheticjobs.job_ability",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_L, CATEGORY);
    /**
     * Defaults to the middle mouse button rather than a keyboard key.
     */
    public static final KeyMapping SELECT_FRIEND = new KeyMapping("key.sympatheticjobs.select_friend",
            KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_MIDDLE, CATEGORY);
    /**
     * Starts unbound; the crafting-screen button sends the same toggle packet without a key.
     */
    public static final KeyMapping COOK_TOGGLE = new KeyMapping("key.sympatheticjobs.cook_toggle",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);

    private JobsKeyMappings() {}

    /**
     * Returns a new array on each call, so callers cannot reorder or replace the shared fields
     * through it.
     */
    public static KeyMapping[] all() {
        return new KeyMapping[] { OPEN_MENU, JOB_ABILITY, SELECT_FRIEND, COOK_TOGGLE };
    }
}
