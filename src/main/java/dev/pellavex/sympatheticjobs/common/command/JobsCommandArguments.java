package dev.pellavex.sympatheticjobs.common.command;

import com.mojang.brigadier.arguments.ArgumentType;

import net.minecraft.commands.synchronization.ArgumentTypeInfo;
import net.minecraft.commands.synchronization.ArgumentTypeInfos;
import net.minecraft.commands.synchronization.SingletonArgumentInfo;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * NeoForge registration for {@link JobArgument}: a {@link DeferredRegister} on the command
 * argument-type registry, with the type wrapped by {@link SingletonArgumentInfo}.
 */
public final class JobsCommandArguments {
    public static final DeferredRegister<ArgumentTypeInfo<?, ?>> ARGUMENT_TYPES =
            DeferredRegister.create(Registries.COMMAND_ARGUMENT_TYPE, "sympatheticjobs");

    private JobsCommandArguments() {
    }

    /** Registers the profession command argument type onto the given mod event bus. */
    public static void init(IEventBus modBus) {
        // The supplier runs only when the registry event fires, which is also when the class
        // mapping below is recorded.
        ARGUMENT_TYPES.register("job", () -> register(JobArgument.class, JobArgument.job()));
        // Entries must be added before the register is attached to the mod bus.
        ARGUMENT_TYPES.register(modBus);
    }

    private static <A extends ArgumentType<?>> ArgumentTypeInfo<A, ?> register(Class<A> type, A instance) {
        // contextFree hands out this one instance every time, which works because JobArgument
        // holds no state.
        SingletonArgumentInfo<A> info = SingletonArgumentInfo.contextFree(() -> instance);
        // Maps JobArgument.class to its info so the argument can be found by class when command
        // trees are serialized.
        ArgumentTypeInfos.registerByClass(type, info);
        return info;
    }
}
