// Stand-in for Minecraft 1.21.1's ArgumentTypeInfo: describes a command argument type on the argument-type registry.
package net.minecraft.commands.synchronization;

public interface ArgumentTypeInfo<A extends com.mojang.brigadier.arguments.ArgumentType<?>, T extends ArgumentTypeInfo.Template<A>> {
    interface Template<A extends com.mojang.brigadier.arguments.ArgumentType<?>> { }
}
