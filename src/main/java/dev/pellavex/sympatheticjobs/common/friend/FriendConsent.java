/*
 * Keeps pending friend requests in one static map keyed by requester and target UUIDs. Each entry
 * holds the job, the evict flag and the game tick at which it expires. request prunes expired
 * entries and refuses a new pair once the map is full; otherwise it stores or overwrites the entry
 * and sends the target a clickable accept line. accept consumes the entry for that exact pair and,
 * if it has not expired, passes the job and evict flag to FriendSelection.acceptPlayer; forget
 * drops every entry that involves a player.
 */
package dev.pellavex.sympatheticjobs.common.friend;

import dev.pellavex.sympatheticjobs.api.JobId;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;

/** In-memory, inviter-bound friend requests awaiting the target player's consent. */
public final class FriendConsent {

    /**
     * 20 * 60 = 1200 ticks, which is one minute at the standard 20 game ticks per second.
     */
    private static final int REQUEST_LIFETIME_TICKS = 20 * 60;
    private static final int MAX_REQUESTS = 1024;
    private record Key(UUID requester, UUID target) { }
    private record Request(JobId job, boolean evict, long expires) { }

    /**
     * Entries leave this map only through prune, accept or forget.
     */
    private static final Map<Key, Request> REQUESTS = new HashMap<>();

    private FriendConsent() {
    }

    /** Records a fixed, inviter-specific request and informs both players. */
    public static void request(ServerPlayer requester, ServerPlayer target, JobId job, boolean evict) {
        long now = requester.serverLevel().getGameTime();
        // Pruning runs before the size check, so expired entries never count toward the cap.
        prune(now);
        Key key = new Key(requester.getUUID(), target.getUUID());
        // With 1024 entries stored, a repeat request from the same pair still replaces its entry,
        // but a request from a new pair is refused.
        if (REQUESTS.size() >= MAX_REQUESTS && !REQUESTS.containsKey(key)) {
            requester.sendSystemMessage(Component.translatable("message.sympatheticjobs.friend_request_busy"));
            return;
        }
        // Re-sending to the same target replaces the job and evict flag and restarts the expiry.
        REQUESTS.put(key, new Request(job, evict, now + REQUEST_LIFETIME_TICKS));
        requester.sendSystemMessage(Component.translatable(
                "message.sympatheticjobs.friend_request_sent",
                target.getDisplayName()));

        // Clicking the accept link runs this command, which names the requester by profile name.
        String command = "/sjfriend accept " + requester.getGameProfile().getName();
        Component accept = Component.translatable("message.sympatheticjobs.friend_request_accept")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN).withUnderlined(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                Component.translatable(
                                        "message.sympatheticjobs.friend_request_accept_hover"))));
        target.sendSystemMessage(Component.translatable(
                "message.sympatheticjobs.friend_request_received",
                requester.getDisplayName(),
                accept));
    }

    /** Accepts only the request this exact player sent to this exact accepter. */
    public static boolean accept(ServerPlayer target, ServerPlayer requester) {
        long now = target.serverLevel().getGameTime();
        // The entry is removed before the expiry check, so an expired request is consumed as well
        // and each request can be accepted at most once.
        Request request = REQUESTS.remove(new Key(requester.getUUID(), target.getUUID()));
        // A request sent at tick 1000 expires at 2200, so accepting at exactly tick 2200 already
        // fails.
        if (request == null || request.expires() <= now) {
            target.sendSystemMessage(Component.translatable(
                    "message.sympatheticjobs.friend_request_missing",
                    requester.getDisplayName()));
            return false;
        }

        return FriendSelection.acceptPlayer(requester, target, request.job(), request.evict());
    }

    private static void prune(long now) {
        REQUESTS.entrySet().removeIf(entry -> entry.getValue().expires() <= now);
    }

    /** Removes every pending request in which the player is requester or target. */
    public static void forget(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // The explicit iterator allows removal while scanning, without a
        // ConcurrentModificationException.
        Iterator<Key> keys = REQUESTS.keySet().iterator();
        while (keys.hasNext()) {
            Key key = keys.next();
            if (key.requester().equals(playerId) || key.target().equals(playerId)) {
                keys.remove();
            }
        }
    }
}
