// Stand-in for Brigadier's DynamicCommandExceptionType: makes a CommandSyntaxException whose message depends on one value.
package com.mojang.brigadier.exceptions;

import java.util.function.Function;
import net.minecraft.network.chat.Component;

public class DynamicCommandExceptionType {
    private final Function<Object, ? extends Component> function;

    public DynamicCommandExceptionType(Function<Object, ? extends Component> function) { this.function = function; }

    public CommandSyntaxException create(Object arg) { return new CommandSyntaxException(function.apply(arg)); }
}
