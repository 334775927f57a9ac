// Stand-in for Minecraft 1.21.1's Component: chat text (literal, translatable or keybind) that resolves to a plain string.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(MutableComponent.Kind.LITERAL, text, new Object[0]); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent translatable(String key) { return new MutableComponent(MutableComponent.Kind.TRANSLATABLE, key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(MutableComponent.Kind.TRANSLATABLE, key, args); }

    static MutableComponent keybind(String name) { return new MutableComponent(MutableComponent.Kind.KEYBIND, name, new Object[0]); }
}
