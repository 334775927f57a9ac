/*
 * Tests how players pick friends for the Shaman and Guardian jobs, and what the ability key does
 * when a player lacks a job or friends. Both are driven through client payloads and chat commands
 * on the test server. Selecting an entity can add it at once (your own pet or a teammate), send a
 * request that the other player accepts with a command, or be refused with a message; selecting an
 * existing friend removes it. The friend lists feed the friend markers that reach the client on
 * the tick, and those markers clear once the job is removed. After each pick the select helper
 * waits five ticks, so the next payload is not dropped by the rate limit.
 */
package dev.pellavex.sympatheticjobs;

import static dev.pellavex.sympatheticjobs.CombatJobsTest.spawn;
import static dev.pellavex.sympatheticjobs.TestGame.told;
import static dev.pellavex.sympatheticjobs.CombatJobsTest.worker;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.client.ClientFriendMarkers;
import dev.pellavex.sympatheticjobs.common.network.FriendMarkerPayload;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class FriendSelectionTest {
    /** The connected player picks the entity through its client, then waits out the rate limit. */
    private static void select(Entity entity, boolean evict) {
        PacketDistributor.sendToServer(new JobsPayloads.SelectFriend(entity.getId(), evict));
        TestGame.game().tick(5);
    }

    private static void command(ServerPlayer player, String line) {
        // Runs the command as that player at permission level 0, like an ordinary player.
        TestGame.game().commands.performPrefixedCommand(CommandSourceStack.forPlayer(player, 0), line);
    }

    @Test
    void selectFriendAddsPetsAndTeammatesAsksOthersAndSendsMarkers() {
        ServerPlayer stranger = worker("FriendStranger", null, 0, 500);
        ServerPlayer mate = worker("FriendMate", null, 0, 500);
        ServerPlayer shaman = worker("FriendShaman", JobId.SHAMAN, 1, 500);
        PlayerTeam team = new PlayerTeam("FriendTeam");
        shaman.setTeam(team);
        mate.setTeam(team);
        JobsPlayerState state = JobsStateManager.get(shaman);
        TamableAnimal pet = spawn(EntityType.WOLF, shaman);
        // Owning the wolf makes it the Shaman's pet, which select adds without a request.
        pet.setOwnerUUID(shaman.getUUID());

        select(pet, false);
        // friends(job, true) is the pet set and friends(job, false) the player set, as the
        // assertions below use them.
        assertTrue(state.friends(JobId.SHAMAN, true).contains(pet.getUUID()));
        // Anyone outside the team gets a request, which the friend list takes once accepted.
        select(stranger, false);
        assertTrue(told(shaman, "message.sympatheticjobs.friend_request_sent", stranger.getDisplayName()));
        assertTrue(told(stranger, "message.sympatheticjobs.friend_request_received", shaman.getDisplayName(),
                Component.translatable("message.sympatheticjobs.friend_request_accept")));
        // Until the request is accepted, the player set stays empty.
        assertTrue(state.friends(JobId.SHAMAN, false).isEmpty());
        command(stranger, "/sjfriend accept FriendShaman");
        assertTrue(told(stranger, "message.sympatheticjobs.friend_request_accepted", shaman.getDisplayName()));
        assertEquals(Set.of(stranger.getUUID()), state.friends(JobId.SHAMAN, false));
        // A request is accepted once.
        command(stranger, "/sjfriend accept FriendShaman");
        assertTrue(told(stranger, "message.sympatheticjobs.friend_request_missing", shaman.getDisplayName()));

        // A level 1 Shaman keeps one player friend: a teammate is refused, unless evicting the oldest.
        select(mate, false);
        // The limit message carries the cap of 1 for a level 1 Shaman.
        assertTrue(told(shaman, "message.sympatheticjobs.friend_limit_reached", 1));
        assertEquals(Set.of(stranger.getUUID()), state.friends(JobId.SHAMAN, false));
        // With evict true, the oldest entry, the stranger, is dropped to make room for the mate.
        select(mate, true);
        assertEquals(Set.of(mate.getUUID()), state.friends(JobId.SHAMAN, false));

        // The markers reach the Shaman's client on the tick.
        TestGame.game().tick(10);
        // Markers carry entity network ids, not UUIDs.
        assertEquals(Set.of(mate.getId(), pet.getId()), ClientFriendMarkers.markers().stream()
                .map(FriendMarkerPayload.Marker::entityId).collect(Collectors.toSet()));
        // Picking a friend again removes it.
        select(pet, false);
        assertTrue(told(shaman, "message.sympatheticjobs.friend_removed", pet.getDisplayName()));
        assertTrue(state.friends(JobId.SHAMAN, true).isEmpty());
    }

    @Test
    void theMarkersClearOnceTheJobIsGone() {
        ServerPlayer mate = worker("MarkerMate", null, 0, 540);
        ServerPlayer shaman = worker("MarkerShaman", JobId.SHAMAN, 1, 540);
        PlayerTeam team = new PlayerTeam("MarkerTeam");
        shaman.setTeam(team);
        mate.setTeam(team);
        select(mate, false);
        TestGame.game().tick(10);
        assertEquals(1, ClientFriendMarkers.markers().size());
        // Takes the Shaman job away through the admin command.
        TestGame.game().run("/sympatheticjobs job remove MarkerShaman shaman");
        TestGame.game().tick(10);
        assertTrue(ClientFriendMarkers.markers().isEmpty());
    }

    @Test
    void abilityAndFriendRulesGiveTheirMessagesOrNothing() {
        // No job: the ability key does nothing.
        ServerPlayer idle = worker("NoJobPlayer", null, 0, 520);
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        assertTrue(idle.getReceivedMessages().isEmpty());
        // No cooldown starts either.
        assertTrue(JobsStateManager.get(idle).cooldowns().isEmpty());

        // No friends in range: the redirect does not start, nor does its cooldown.
        ServerPlayer guardian = worker("LoneGuardian", JobId.GUARDIAN, 1, 520);
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        assertTrue(told(guardian, "message.sympatheticjobs.guardian_no_friends"));
        assertTrue(JobsStateManager.get(guardian).cooldowns().isEmpty());
        // Waits past the rate limit before the next payload.
        TestGame.game().tick(5);

        // Invalid friend targets: a mob that is no player or pet, and someone else's pet.
        select(spawn(EntityType.COW, guardian), false);
        assertTrue(told(guardian, "message.sympatheticjobs.friend_invalid_target"));
        TamableAnimal pet = spawn(EntityType.WOLF, guardian);
        // Owned by the idle player, so it is not the Guardian's pet.
        pet.setOwnerUUID(idle.getUUID());
        select(pet, false);
        assertTrue(told(guardian, "message.sympatheticjobs.friend_not_your_pet"));
        assertTrue(JobsStateManager.get(guardian).friends(JobId.GUARDIAN, true).isEmpty());
    }
}
