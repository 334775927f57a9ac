// Stand-in for Minecraft 1.21.1's Style: an immutable colour, underline, click and hover setting.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Style {
    public static final Style EMPTY = new Style(null, false, null, null);

    private final ChatFormatting color;
    private final boolean underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style withColor(ChatFormatting color) { return new Style(color, underlined, clickEvent, hoverEvent); }

    /**
     * Null becomes false here, whereas Minecraft keeps null to mean unset.
     */
    public Style withUnderlined(Boolean underlined) { return new Style(color, Boolean.TRUE.equals(underlined), clickEvent, hoverEvent); }

    public Style withClickEvent(ClickEvent clickEvent) { return new Style(color, underlined, clickEvent, hoverEvent); }

    public Style withHoverEvent(HoverEvent hoverEvent) { return new Style(color, underlined, clickEvent, hoverEvent); }
}
