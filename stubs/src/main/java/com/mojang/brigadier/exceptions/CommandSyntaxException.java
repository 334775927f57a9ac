// Stand-in for Brigadier's CommandSyntaxException: a command error with its message and where in the input it happened.
package com.mojang.brigadier.exceptions;

import net.minecraft.network.chat.Component;

public class CommandSyntaxException extends Exception {
    private final Component message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Component message) { this(message, null, -1); }

    public CommandSyntaxException(Component message, String input, int cursor) {
        super(null, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString() : message.getString() + " at position " + cursor + ": " + context;
    }

    public Component getRawMessage() { return message; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    /** Up to ten characters of input before the error, then {@code <--[HERE]}; null without input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        return (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }
}
