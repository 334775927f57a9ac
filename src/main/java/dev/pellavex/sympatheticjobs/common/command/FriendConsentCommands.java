/*
 * Registers the `/sjfriend accept <requester>` command each time the server builds its command
 * tree. The player running the command is passed to `FriendConsent.accept` as the target, and the
 * player named in the argument is passed as the requester. The boolean result becomes Brigadier's
 * result count.
 */
package dev.pellavex.sympatheticjobs.common.command;

import dev.pellavex.sympatheticjobs.common.friend.FriendConsent;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** {@code /sjfriend accept <requester>}: the executing player accepts a friend request. */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class FriendConsentCommands {
    /**
     * Private constructor, so this holder of static event handlers is never instantiated.
     */
    private FriendConsentCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Brigadier checks the `requires` predicate against each command source. When
        // `JobsRuntime.enabled()` is false, the whole `sjfriend` tree is unusable and is not
        // suggested to that source.
        event.getDispatcher().register(Commands.
                literal("sjfriend")
                .requires(source -> JobsRuntime.enabled())
                .then(Commands.literal("accept")
                        .then(Commands.argument("requester", EntityArgument.player())
                                .executes(c -> {
                                    // `getPlayerOrException` throws a `CommandSyntaxException`
                                    // when the source is not a player, such as the console or a
                                    // command block. The command then fails with an error instead
                                    // of returning 0.
                                    ServerPlayer target =
                                            c.getSource().getPlayerOrException();
                                    ServerPlayer requester =
                                            EntityArgument.getPlayer(c, "requester");
                                    // A result of 1 reports one successful execution. A result of
                                    // 0 reports that `accept` made no change.
                                    return FriendConsent.accept(target, requester) ? 1 : 0;
                                }))));
    }
}
