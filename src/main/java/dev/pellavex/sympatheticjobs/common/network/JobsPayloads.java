/*
 * Defines the jobs system's custom network payloads as records, each pairing a Type identifier
 * built by SympatheticJobs.id with a StreamCodec that writes and reads its fields in a fixed
 * order. StateSync and CooldownSync carry lists and maps, so their codecs check sizes, ranges and
 * duplicates on both sides and throw EncoderException or DecoderException instead of writing or
 * accepting malformed data. The other records carry a single enum, a boolean, an entity id with a
 * flag, or nothing at all. The encoder and decoder of each codec must stay in step, because
 * changing the order on one side shifts every later field.
 */
package dev.pellavex.sympatheticjobs.common.network;

import dev.pellavex.sympatheticjobs.SympatheticJobs;
import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;

import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class JobsPayloads
{
    private JobsPayloads()
    {
    }

    /**
     * A player's job state in one payload: levels, progress and nextLevelCost line up with
     * ownedJobs by index, activeJob is an index into ownedJobs or -1 for none, and usableJobs is a
     * subset of ownedJobs whose size equals the smaller of the owned count and slotLimit.
     */
    public record StateSync(List<JobId> ownedJobs, int activeJob, List<Integer> levels, List<Double> progress,
                            List<Double> nextLevelCost, int slotLimit, boolean firstSelectionDone,
                            boolean explorerToggle, boolean lumberjackToggle, boolean cookToggle,
                            List<JobId> usableJobs) implements CustomPacketPayload
    {
        public static final Type<StateSync> TYPE = new Type<>(SympatheticJobs.id("state_sync"));
        /**
         * Upper bounds that validateState applies to every level and to both XP values of each
         * job, so a level of 1001 or a cost above 1e12 is rejected.
         */
        private static final int MAX_SYNC_LEVEL = 1_000;
        private static final double MAX_SYNC_XP = 1_000_000_000_000.0D;
        /**
         * Checks the list sizes, then runs validateState with encoding set, so a violation raises
         * EncoderException before any byte is written. The wire layout is the count, that many job
         * enums, the active index, count levels, count progress doubles, count cost doubles, the
         * slot limit, the four toggles, then the usable count and its enums.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, StateSync> STREAM_CODEC = StreamCodec.of((buf, payload) -> {
            final int count = payload.ownedJobs.size();
            if (count > JobId.ALL.length ||
                payload.levels.size() != count ||
                payload.progress.size() != count ||
                payload.nextLevelCost.size() != count)
                throw new EncoderException("Invalid Sympathetic Jobs state-sync shape");
            validateState(payload.ownedJobs, payload.activeJob, payload.levels, payload.progress,
                    payload.nextLevelCost, payload.slotLimit, payload.usableJobs, true);
            buf.writeVarInt(count);
            // writeEnum writes the constant's ordinal, so reordering the JobId constants changes
            // what every peer decodes.
            for (JobId job : payload.ownedJobs)
                buf.writeEnum(job);
            buf.writeVarInt(payload.activeJob);
            for (Integer level : payload.levels)
                buf.writeVarInt(level);
            for (Double current : payload.progress)
                buf.writeDouble(current);
            for (Double next : payload.nextLevelCost)
                buf.writeDouble(next);
            buf.writeVarInt(payload.slotLimit);
            buf.writeBoolean(payload.firstSelectionDone);
            buf.writeBoolean(payload.explorerToggle);
            buf.writeBoolean(payload.lumberjackToggle);
            buf.writeBoolean(payload.cookToggle);
            buf.writeVarInt(payload.usableJobs.size());
            for (JobId usableJob : payload.usableJobs)
                buf.writeEnum(usableJob);
        }, buf -> {
            // The count is bounded by JobId.ALL.length before any list is sized, so a corrupted
            // value cannot allocate a huge list, and a negative VarInt is refused here as well.
            final int count = buf.readVarInt();
            if (count < 0 || count > JobId.ALL.length)
                throw new DecoderException("Invalid Sympathetic Jobs state-sync count: " + count);
            final List<JobId> jobs = new ArrayList<>(count);
            for (int i = 0; i < count; i++)
                jobs.add(buf.readEnum(JobId.class));
            final int active = buf.readVarInt();
            final List<Integer> levels = new ArrayList<>(count);
            for (int i = 0; i < count; i++)
                levels.add(buf.readVarInt());
            final List<Double> progress = new ArrayList<>(count);
            for (int i = 0; i < count; i++)
                progress.add(buf.readDouble());
            final List<Double> nextCosts = new ArrayList<>(count);
            for (int i = 0; i < count; i++)
                nextCosts.add(buf.readDouble());
            final int slotLimit = buf.readVarInt();
            final boolean firstSelectionDone = buf.readBoolean();
            final boolean explorerToggle = buf.readBoolean();
            final boolean lumberjackToggle = buf.readBoolean();
            final boolean cookToggle = buf.readBoolean();
            final int usableCount = buf.readVarInt();
            if (usableCount < 0 || usableCount > JobId.ALL.length)
                throw new DecoderException("Invalid Sympathetic Jobs usable-job count");
            final List<JobId> usableJobs = new ArrayList<>(usableCount);
            for (int i = 0; i < usableCount; i++)
                usableJobs.add(buf.readEnum(JobId.class));
            // The decoded values go through the same checks used when encoding, raising
            // DecoderException instead, so every StateSync built here satisfies the record's
            // invariants.
            validateState(jobs, active, levels, progress, nextCosts, slotLimit, usableJobs, false);
            return new StateSync(jobs, active, levels, progress, nextCosts, slotLimit, firstSelectionDone,
                    explorerToggle, lumberjackToggle, cookToggle, usableJobs);
        });

        /**
         * The compact constructor swaps each list for an unmodifiable List.copyOf copy, which
         * throws NullPointerException for a null list or a null element, so a built payload cannot
         * change afterwards.
         */
        public StateSync
        {
            ownedJobs = List.copyOf(ownedJobs);
            levels = List.copyOf(levels);
            progress = List.copyOf(progress);
            nextLevelCost = List.copyOf(nextLevelCost);
            usableJobs = List.copyOf(usableJobs);
        }

        /**
         * Free slots, clamped at zero: slotLimit 3 with 1 owned job gives 2, while slotLimit 2
         * with 3 owned jobs gives 0 rather than -1.
         */
        public int availableSlots()
        {
            return Math.max(0, slotLimit - ownedJobs.size());
        }

        /**
         * True only for a non-null job that is not already owned, and only while a slot is free.
         */
        public boolean canSelectJob(JobId job)
        {
            return job != null && availableSlots() > 0 && !ownedJobs.contains(job);
        }

        public boolean isUsable(JobId job)
        {
            return job != null && usableJobs.contains(job);
        }

        /**
         * The first pick counts as pending only while firstSelectionDone is false and at least one
         * slot is still free.
         */
        public boolean needsInitialSelection()
        {
            return !firstSelectionDone && availableSlots() > 0;
        }

        /**
         * Checks run in order and the first failure wins: list shapes and duplicate jobs, then the
         * active index, then slotLimit against JobsPlayerState.MIN_SLOTS and MAX_SLOTS, then the
         * usable list, then each level and XP pair. The encoding flag only picks which exception
         * type is thrown.
         */
        private static void validateState(List<JobId> ownedJobs, int activeJob, List<Integer> levels,
                                          List<Double> progress, List<Double> nextLevelCost, int slotLimit,
                                          List<JobId> usableJobs, boolean encoding)
        {
            final String error;
            final int count = ownedJobs == null ? -1 : ownedJobs.size();
            if (count < 0 || count > JobId.ALL.length || levels == null || progress == null ||
                nextLevelCost == null || levels.size() != count || progress.size() != count ||
                nextLevelCost.size() != count || new HashSet<>(ownedJobs).size() != count)
                error = "invalid or duplicate job list";
            else if (activeJob < -1 || activeJob >= count || count == 0 && activeJob != -1)
                error = "invalid active-job index";
            else if (slotLimit < JobsPlayerState.MIN_SLOTS || slotLimit > JobsPlayerState.MAX_SLOTS)
                error = "invalid slot limit";
            else if (usableJobs == null || usableJobs.size() != Math.min(count, slotLimit) ||
                     new HashSet<>(usableJobs).size() != usableJobs.size() || !ownedJobs.containsAll(usableJobs) ||
                     activeJob >= 0 && !usableJobs.contains(ownedJobs.get(activeJob)))
                error = "invalid usable-job list or locked active job";
            else
            {
                String valueError = null;
                for (int i = 0; i < count; i++)
                {
                    final Integer level = levels.get(i);
                    final Double xp = progress.get(i);
                    final Double next = nextLevelCost.get(i);
                    // Each level must be 1 to MAX_SYNC_LEVEL and each XP value 0 to MAX_SYNC_XP.
                    // isFinite is needed because NaN fails both the less-than and greater-than
                    // comparisons and would otherwise pass.
                    if (ownedJobs.get(i) == null || level == null || level < 1 || level > MAX_SYNC_LEVEL ||
                        xp == null || next == null || !Double.isFinite(xp) || !Double.isFinite(next) ||
                        xp < 0.0D || next < 0.0D || xp > MAX_SYNC_XP || next > MAX_SYNC_XP)
                    {
                        valueError = "invalid level or XP value at index " + i;
                        break;
                    }
                }
                // Stays null when every entry passes, and in that case nothing is thrown below.
                error = valueError;
            }
            if (error != null)
            {
                final String message = "Invalid Sympathetic Jobs state sync: " + error;
                if (encoding)
                    throw new EncoderException(message);
                throw new DecoderException(message);
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type()
        {
            return TYPE;
        }
    }

    /**
     * Maps a cooldown key to a non-negative remaining value, with at most
     * JobsPlayerState.MAX_COOLDOWNS entries and keys no longer than MAX_COOLDOWN_KEY_LENGTH.
     */
    public record CooldownSync(Map<String, Long> remaining) implements CustomPacketPayload
    {
        public static final Type<CooldownSync> TYPE = new Type<>(SympatheticJobs.id("cooldown_sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CooldownSync> STREAM_CODEC = StreamCodec.of((buf, payload) -> {
            if (payload.remaining.size() > JobsPlayerState.MAX_COOLDOWNS)
                throw new EncoderException("Too many Sympathetic Jobs cooldown entries");
            buf.writeVarInt(payload.remaining.size());
            // Entries are checked one at a time during the write, and a null key, a null or
            // negative value, or an overlong key raises EncoderException.
            payload.remaining.forEach((key, value) -> {
                if (key == null || key.length() > JobsPlayerState.MAX_COOLDOWN_KEY_LENGTH || value == null || value < 0L)
                    throw new EncoderException("Invalid Sympathetic Jobs cooldown entry");
                buf.writeUtf(key, JobsPlayerState.MAX_COOLDOWN_KEY_LENGTH);
                buf.writeVarLong(value);
            });
        }, buf -> {
            final int count = buf.readVarInt();
            if (count < 0 || count > JobsPlayerState.MAX_COOLDOWNS)
                throw new DecoderException("Invalid Sympathetic Jobs cooldown count: " + count);
            final Map<String, Long> values = new HashMap<>(count);
            for (int i = 0; i < count; i++)
            {
                final String key = buf.readUtf(JobsPlayerState.MAX_COOLDOWN_KEY_LENGTH);
                final long value = buf.readVarLong();
                // HashMap.put returns the earlier value for a key, so a repeated key is caught in
                // the same test as a negative value.
                if (value < 0L || values.put(key, value) != null)
                    throw new DecoderException("Invalid or duplicate Sympathetic Jobs cooldown entry");
            }
            return new CooldownSync(values);
        });

        public CooldownSync
        {
            // A null map becomes empty; any other map becomes an unmodifiable Map.copyOf copy,
            // which throws on null keys or values.
            remaining = remaining == null ? Map.of() : Map.copyOf(remaining);
        }

        @Override
        public Type<? extends CustomPacketPayload> type()
        {
            return TYPE;
        }
    }

    public record OpenSelection(boolean mandatory) implements CustomPacketPayload
    {
        public static final Type<OpenSelection> TYPE = new Type<>(SympatheticJobs.id("open_selection"));
        /**
         * The payload is one boolean: BOOL.map converts it to and from the record, and cast
         * narrows the buffer type to RegistryFriendlyByteBuf.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenSelection> STREAM_CODEC =
                ByteBufCodecs.BOOL.map(OpenSelection::new, OpenSelection::mandatory).cast();

        @Override
        public Type<? extends CustomPacketPayload> type()
        {
            return TYPE;
        }
    }

    public record SelectJob(JobId job) implements CustomPacketPayload
    {
        public static final Type<SelectJob> TYPE = new Type<>(SympatheticJobs.id("select_job"));
        /**
         * The job travels only as its enum ordinal.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SelectJob> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeEnum(payload.job),
                buf -> new SelectJob(buf.readEnum(JobId.class)));

        @Override
        public Type<? extends CustomPacketPayload> type()
        {
            return TYPE;
        }
    }

    public record SetActiveJob(JobId job) implements CustomPacketPayload
    {
        public static final Type<SetActiveJob> TYPE = new Type<>(SympatheticJobs.id("set_active_job"));
        /**
         * Same single-ordinal layout as SelectJob; the server handler decides whether the job may
         * become active.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetActiveJob> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeEnum(payload.job),
                buf -> new SetActiveJob(buf.readEnum(JobId.class)));

        @Override
        public Type<? extends CustomPacketPayload> type()
        {
            return TYPE;
        }
    }

    public record ActivateAbility() implements CustomPacketPayload
    {
        public static final Type<ActivateAbility> TYPE = new Type<>(SympatheticJobs.id("activate_ability"));
        /**
         * A unit codec writes no bytes, and every decode yields this one shared instance, so the
         * packet's arrival is the whole message.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ActivateAbility> STREAM_CODEC =
                StreamCodec.unit(new ActivateAbility());

        @Override
        public Type<? extends CustomPacketPayload> type()
        {
            return TYPE;
        }
    }

    /** Selects (or evicts) a friend entity for the Shaman or Guardian job. */
    public record SelectFriend(int entityId, boolean evict) implements CustomPacketPayload
    {
        public static final Type<SelectFriend> TYPE = new Type<>(SympatheticJobs.id("select_friend"));
        /**
         * The entity id is written as a VarInt followed by the evict flag, and the decoder reads
         * them back in that order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SelectFriend> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeVarInt(payload.entityId);
                    buf.writeBoolean(payload.evict);
                },
                buf -> new SelectFriend(buf.readVarInt(), buf.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type()
        {
            return TYPE;
        }
    }

    /** Flips the Cook crafting toggle on the server. */
    public record CookToggle() implements CustomPacketPayload
    {
        public static final Type<CookToggle> TYPE = new Type<>(SympatheticJobs.id("cook_toggle"));
        /**
         * Carries no data; the server takes the new toggle value from its own state.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CookToggle> STREAM_CODEC =
                StreamCodec.unit(new CookToggle());

        @Override
        public Type<? extends CustomPacketPayload> type()
        {
            return TYPE;
        }
    }
}
