// Stand-in for Minecraft 1.21.1's KeyMapping: a named binding with a category, conflict context and a click queue.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.LinkedHashMap;
import java.util.Map;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    /** Every mapping ever constructed, by name. */
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final KeyConflictContext context;
    private final InputConstants.Key key;
    private final String category;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.context = context;
        this.key = new InputConstants.Key(type, keyCode);
        this.category = category;
        ALL.put(name, this);
    }

    public static KeyMapping byName(String name) { return ALL.get(name); }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public KeyConflictContext getKeyConflictContext() { return context; }

    public InputConstants.Key getKey() { return key; }

    /** Readable name of the bound key, e.g. "O" or "Not Bound". */
    public String keyLabel() { return key.getDisplayName(); }

    /** Queues one click. */
    public void click() { clickCount++; }

    /** Takes one queued click; false when none is queued. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return down; }

    public void setDown(boolean down) { this.down = down; }
}
