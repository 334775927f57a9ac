package dev.pellavex.sympatheticjobs.common.network;

import java.util.function.Consumer;

/**
 * Indirection point: networking code must not reference client-only classes directly.
 * The client installs these hooks; server dists never set them. The hooks are volatile
 * because they may be installed and read on different threads.
 */
public final class ClientPayloadHooks {
    public static volatile Consumer<JobsPayloads.StateSync> onStateSync;
    public static volatile Consumer<JobsPayloads.CooldownSync> onCooldownSync;
    public static volatile Consumer<JobsPayloads.OpenSelection> onOpenSelection;
    public static volatile Consumer<FriendMarkerPayload> onFriendMarkers;
    public static volatile Consumer<RuntimeStatusPayload> onRuntimeStatus;

    private ClientPayloadHooks() {}

    static void handleStateSync(JobsPayloads.StateSync payload) {
        // The volatile field is read once into a local, so a concurrent reset between the null
        // check and the call cannot cause a NullPointerException.
        var handler = onStateSync;
        // No hook is installed on server dists, so the payload is dropped silently there.
        if (handler != null) handler.accept(payload);
    }

    static void handleCooldownSync(JobsPayloads.CooldownSync payload) {
        var handler = onCooldownSync;
        if (handler != null) handler.accept(payload);
    }

    static void handleOpenSelection(JobsPayloads.OpenSelection payload) {
        var handler = onOpenSelection;
        if (handler != null) handler.accept(payload);
    }

    static void handleFriendMarkers(FriendMarkerPayload payload) {
        var handler = onFriendMarkers;
        if (handler != null) handler.accept(payload);
    }

    static void handleRuntimeStatus(RuntimeStatusPayload payload) {
        var handler = onRuntimeStatus;
        if (handler != null) handler.accept(payload);
    }
}
