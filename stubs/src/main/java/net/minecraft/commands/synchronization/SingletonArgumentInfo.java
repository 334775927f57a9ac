// Stand-in for Minecraft 1.21.1's SingletonArgumentInfo: the info for an argument type with no settings, made by one supplier.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;
import java.util.function.Supplier;

public class SingletonArgumentInfo<A extends ArgumentType<?>> implements ArgumentTypeInfo<A, ArgumentTypeInfo.Template<A>> {
    private final Supplier<A> constructor;

    private SingletonArgumentInfo(Supplier<A> constructor) { this.constructor = constructor; }

    public static <T extends ArgumentType<?>> SingletonArgumentInfo<T> contextFree(Supplier<T> constructor) {
        return new SingletonArgumentInfo<>(constructor);
    }
}
