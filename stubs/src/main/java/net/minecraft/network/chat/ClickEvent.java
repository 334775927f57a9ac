// Stand-in for Minecraft 1.21.1's ClickEvent: an action and its value (e.g. a command to run).
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action { RUN_COMMAND }
}
