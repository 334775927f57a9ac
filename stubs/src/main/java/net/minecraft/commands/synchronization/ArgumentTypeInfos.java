// Stand-in for Minecraft 1.21.1's ArgumentTypeInfos: maps argument-type classes to their infos.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;
import java.util.HashMap;
import java.util.Map;

public class ArgumentTypeInfos {
    private static final Map<Class<?>, ArgumentTypeInfo<?, ?>> BY_CLASS = new HashMap<>();

    public static <A extends ArgumentType<?>, T extends ArgumentTypeInfo.Template<A>, I extends ArgumentTypeInfo<A, T>> I
        registerByClass(Class<A> type, I info) {
        BY_CLASS.put(type, info);
        return info;
    }

    public static boolean isClassRecognized(Class<?> type) { return BY_CLASS.containsKey(type); }
}
