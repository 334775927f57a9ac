// Stand-in for Minecraft 1.21.1's InputConstants: GLFW key and mouse-button codes and input types.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_L = 76;
    public static final int KEY_O = 79;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;
    public static final int MOUSE_BUTTON_MIDDLE = 2;
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    public enum Type { KEYSYM, MOUSE }

    /** A key or button of one input type. */
    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        /** Readable name as the controls list would show it. */
        public String getDisplayName() {
            if (value < 0) return "Not Bound";
            if (type == Type.MOUSE) return value == MOUSE_BUTTON_MIDDLE ? "Middle Button" : "Button " + (value + 1);
            return switch (value) {
                case KEY_ESCAPE -> "Escape";
                case KEY_UP -> "Up Arrow";
                case KEY_DOWN -> "Down Arrow";
                default -> value >= 32 && value < 127 ? String.valueOf((char) value) : "Key " + value;
            };
        }
    }
}
