/*
 * Holds one player's job data: owned jobs, the active job, per-job progress, cooldowns, timed
 * windows, toggles, friend lists and a recency order of job use. CODEC reads and writes it with
 * size caps. Decoded, default and copied states all pass through the private constructor, which
 * re-applies the caps and repairs cross-field consistency. Which owned jobs are selectable depends
 * on a runtime slot limit that is not persisted. Until reconcileSlotLimit is called, that limit is
 * MAX_SLOTS and every owned job is usable. Selection methods then prefer the most recently used
 * jobs and keep activeJob among the usable ones.
 */
package dev.pellavex.sympatheticjobs.common.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobXpFormula;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FeastAbility;
import dev.pellavex.sympatheticjobs.common.jobs.farmer.FarmerAura;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/** Per-player job state. */
public final class JobsPlayerState {
    /**
     * The decoder accepts versions 1 through this value, the constructor clamps any other number
     * into that range, and markCurrentSchema raises a loaded state to it.
     */
    public static final int SCHEMA_VERSION = 2;
    public static final int MIN_SLOTS = 1;
    /**
     * Equal to the number of job ids, so the owned list can hold each job at most once and never
     * more.
     */
    public static final int MAX_SLOTS = JobId.ALL.length;
    public static final int MAX_COOLDOWNS = 32;
    public static final int MAX_COOLDOWN_KEY_LENGTH = 64;
    public static final int MAX_ACTIVE_WINDOWS = 32;
    public static final int MAX_FRIENDS_PER_LIST = 64;

    /**
     * Rejects a decoded progress map with more entries than there are jobs; unowned entries that
     * pass here are still dropped by the constructor.
     */
    private static final Codec<Map<JobId, JobProgress>> PROGRESS_CODEC = boundedMap(
            JobId.CODEC,
            JobProgress.CODEC,
            MAX_SLOTS,
            "job progress entries");

    /**
     * Uses the same key rule as validCooldownKey, but a bad key here fails the whole decode, while
     * the constructor silently drops bad keys.
     */
    private static final Codec<String> COOLDOWN_KEY_CODEC = Codec.STRING.validate(key -> !key.isBlank()
            && key.length() <= MAX_COOLDOWN_KEY_LENGTH
            ? DataResult.success(key) : DataResult.error(() -> "cooldown key must contain 1..64 characters"));

    /**
     * A map with 33 entries, or any negative ready time, makes decoding fail rather than being
     * trimmed.
     */
    private static final Codec<Map<String, Long>> COOLDOWN_CODEC = Codec.unboundedMap(COOLDOWN_KEY_CODEC, Codec.LONG)
            .validate(cooldowns -> {
                if (cooldowns.size() > MAX_COOLDOWNS) {
                    return DataResult.error(() -> "more than " + MAX_COOLDOWNS + " cooldown entries");
                }
                return cooldowns.values().stream().allMatch(ready -> ready >= 0L)
                        ? DataResult.success(cooldowns)
                        : DataResult.error(() -> "cooldown ready times must be non-negative");
            });

    /**
     * Every field is optional, and each default matches the no-arg constructor, including
     * cook_crafting_toggle defaulting to true. usableSlotLimit and slotRulesChanged are not
     * encoded, so a decoded state starts with the full slot limit.
     */
    public static final Codec<JobsPlayerState> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.intRange(1, SCHEMA_VERSION).optionalFieldOf("schema_version", SCHEMA_VERSION)
                    .forGetter(s -> s.schemaVersion),
            JobId.CODEC.sizeLimitedListOf(MAX_SLOTS).optionalFieldOf("owned_jobs", List.of())
                    .forGetter(s -> List.copyOf(s.ownedJobs)),
            JobId.CODEC.optionalFieldOf("active_job").forGetter(s -> Optional.ofNullable(s.activeJob)),
            PROGRESS_CODEC.optionalFieldOf("progress", Map.of())
                    .forGetter(s -> s.progress),
            Codec.BOOL.optionalFieldOf("first_selection_done", false)
                    .forGetter(s -> s.firstSelectionDone),
            Codec.intRange(MIN_SLOTS, MAX_SLOTS).optionalFieldOf("slot_limit_override")
                    .forGetter(s -> s.slotLimitOverride == null ? Optional.<Integer>empty()
                            : Optional.of(s.slotLimitOverride)),
            COOLDOWN_CODEC.optionalFieldOf("cooldowns", Map.of())
                    .forGetter(s -> s.cooldownReadyGameTime),
            ActiveWindow.CODEC.sizeLimitedListOf(MAX_ACTIVE_WINDOWS).optionalFieldOf("windows", List.of())
                    .forGetter(s -> List.copyOf(s.activeWindows)),
            Codec.BOOL.optionalFieldOf("explorer_toggle", false)
                    .forGetter(s -> s.explorerToggle),
            Codec.BOOL.optionalFieldOf("lumberjack_toggle", false)
                    .forGetter(s -> s.lumberjackToggle),
            Codec.BOOL.optionalFieldOf("cook_crafting_toggle", true)
                    .forGetter(s -> s.cookCraftingToggle),
            UUIDUtil.CODEC.sizeLimitedListOf(MAX_FRIENDS_PER_LIST).optionalFieldOf("shaman_friend_players", List.of())
                    .forGetter(s -> List.copyOf(s.shamanFriendPlayers)),
            UUIDUtil.CODEC.sizeLimitedListOf(MAX_FRIENDS_PER_LIST).optionalFieldOf("shaman_friend_tames", List.of())
                    .forGetter(s -> List.copyOf(s.shamanFriendTames)),
            UUIDUtil.CODEC.sizeLimitedListOf(MAX_FRIENDS_PER_LIST).optionalFieldOf("guardian_friend_players", List.of())
                    .forGetter(s -> List.copyOf(s.guardianFriendPlayers)),
            UUIDUtil.CODEC.sizeLimitedListOf(MAX_FRIENDS_PER_LIST).optionalFieldOf("guardian_friend_tames", List.of())
                    .forGetter(s -> List.copyOf(s.guardianFriendTames)),
            JobId.CODEC.sizeLimitedListOf(MAX_SLOTS).optionalFieldOf("recent_job_use", List.of())
                    .forGetter(s -> List.copyOf(s.recentJobUse))
    ).apply(inst, (version, owned, active, progress, first, limit, cd, windows, explorer, lumberjack,
                   cook, shamanPlayers, shamanTames, guardianPlayers, guardianTames, recentUse) -> new JobsPlayerState(
            version, owned, active, progress, first, limit, cd, windows, explorer, lumberjack, cook,
            shamanPlayers, shamanTames, guardianPlayers, guardianTames, recentUse)));

    private int schemaVersion;

    private final List<JobId> ownedJobs;
    private JobId activeJob;
    private final Map<JobId, JobProgress> progress;
    private boolean firstSelectionDone;
    /**
     * Null means no override. This class only stores and clamps the value; it never feeds it into
     * usableSlotLimit itself.
     */
    private Integer slotLimitOverride;
    /**
     * Maps a key to the absolute game time when that cooldown ends. removeJob deletes keys that
     * start with the job's id followed by a slash.
     */
    private final Map<String, Long> cooldownReadyGameTime;
    private final List<ActiveWindow> activeWindows;
    private boolean explorerToggle;
    private boolean lumberjackToggle;
    private boolean cookCraftingToggle;
    /**
     * Insertion order doubles as age order, so the first element is the oldest friend and is the
     * one evicted by addFriend.
     */
    private final LinkedHashSet<UUID> shamanFriendPlayers;
    private final LinkedHashSet<UUID> shamanFriendTames;
    private final LinkedHashSet<UUID> guardianFriendPlayers;
    private final LinkedHashSet<UUID> guardianFriendTames;
    /**
     * Most recent first; always a subset of ownedJobs with no duplicates.
     */
    private final List<JobId> recentJobUse;
    /**
     * Runtime-only limit on how many owned jobs can be selected, always kept within
     * MIN_SLOTS..MAX_SLOTS.
     */
    private int usableSlotLimit = MAX_SLOTS;
    /**
     * Set when reconcileSlotLimit changes the limit, and cleared by consumeSlotRulesChanged.
     */
    private boolean slotRulesChanged;

    public JobsPlayerState() {
        this(SCHEMA_VERSION, List.of(), Optional.empty(), Map.of(), false, Optional.empty(), Map.of(), List.of(),
                false, false, true, List.of(), List.of(), List.of(), List.of(), List.of());
    }

    private JobsPlayerState(int schemaVersion, List<JobId> ownedJobs, Optional<JobId> activeJob,
                            Map<JobId, JobProgress> progress, boolean firstSelectionDone, Optional<Integer> slotLimitOverride,
                            Map<String, Long> cooldownReadyGameTime, List<ActiveWindow> activeWindows,
                            boolean explorerToggle, boolean lumberjackToggle, boolean cookCraftingToggle,
                            List<UUID> shamanFriendPlayers, List<UUID> shamanFriendTames,
                            List<UUID> guardianFriendPlayers, List<UUID> guardianFriendTames,
                            List<JobId> recentJobUse) {
        // Clamps the version into 1..SCHEMA_VERSION, so 0 becomes 1 and 5 becomes 2.
        this.schemaVersion = Math.max(1, Math.min(SCHEMA_VERSION, schemaVersion));
        List<JobId> safeOwned = ownedJobs == null ? List.of() : ownedJobs;
        // Nulls are dropped and the list is cut to MAX_SLOTS before duplicates are removed, so a
        // duplicate still uses up one of the slots; the first occurrence keeps its position.
        this.ownedJobs = new ArrayList<>(new LinkedHashSet<>(
                safeOwned.stream().filter(Objects::nonNull).limit(MAX_SLOTS).toList()));
        this.progress = new EnumMap<>(JobId.class);
        if (progress != null) {
            progress.forEach((job, value) -> {
                // Skips null keys and values and stops at MAX_SLOTS entries; entries for unowned
                // jobs are removed further down.
                if (job != null && value != null && this.progress.size() < MAX_SLOTS) {
                    this.progress.put(job, value);
                }
            });
        }
        this.firstSelectionDone = firstSelectionDone;
        this.slotLimitOverride = slotLimitOverride.orElse(null);
        this.cooldownReadyGameTime = new HashMap<>();
        if (cooldownReadyGameTime != null) {
            cooldownReadyGameTime.forEach((key, ready) -> {
                // Drops invalid entries silently and keeps at most MAX_COOLDOWNS valid ones, taken
                // in the source map's iteration order.
                if (validCooldownKey(key) && ready != null && ready >= 0L
                        && this.cooldownReadyGameTime.size() < MAX_COOLDOWNS) {
                    this.cooldownReadyGameTime.put(key, ready);
                }
            });
        }
        this.activeWindows = activeWindows == null ? new ArrayList<>()
                : new ArrayList<>(activeWindows.stream().filter(Objects::nonNull).limit(MAX_ACTIVE_WINDOWS).toList());
        this.explorerToggle = explorerToggle;
        this.lumberjackToggle = lumberjackToggle;
        this.cookCraftingToggle = cookCraftingToggle;
        this.shamanFriendPlayers = boundedFriends(shamanFriendPlayers);
        this.shamanFriendTames = boundedFriends(shamanFriendTames);
        this.guardianFriendPlayers = boundedFriends(guardianFriendPlayers);
        this.guardianFriendTames = boundedFriends(guardianFriendTames);
        // Keeps only owned jobs, so recency can never name a job the player lacks.
        this.recentJobUse = new ArrayList<>(new LinkedHashSet<>(
                (recentJobUse == null ? List.<JobId>of() : recentJobUse).stream()
                        .filter(this.ownedJobs::contains)
                        .limit(MAX_SLOTS)
                        .toList()));
        // Ownership is checked here, not usability; usability is enforced later by
        // reconcileSlotLimit.
        this.activeJob = activeJob.filter(this.ownedJobs::contains).orElse(null);
        // Trims progress to owned jobs, then fills missing owned jobs with JobProgress.INITIAL, so
        // every owned job has an entry.
        this.progress.keySet().retainAll(this.ownedJobs);
        for (JobId job : this.ownedJobs) {
            this.progress.putIfAbsent(job, JobProgress.INITIAL);
        }
        // Falls back to the first owned job when the stored active job was missing or unowned.
        if (this.activeJob == null && !this.ownedJobs.isEmpty()) {
            this.activeJob = this.ownedJobs.get(0);
        }
    }

    /**
     * Returns a snapshot; editing it does not change the state.
     */
    public List<JobId> ownedJobs() { return List.copyOf(ownedJobs); }

    public boolean hasJob(JobId job) { return ownedJobs.contains(job); }

    public JobId activeJob() { return activeJob; }

    public boolean setActiveJob(JobId job) {
        // Fails when the job is not usable or is already active; on success, the job also moves to
        // the front of the recency list.
        if (hasUsableJob(job) && job != activeJob) { activeJob = job; recordJobUse(job); return true; }
        return false;
    }

    public boolean addJob(JobId job) {
        // Only MAX_SLOTS caps ownership here, not usableSlotLimit, and the new job is not recorded
        // as used.
        if (job == null || ownedJobs.contains(job) || ownedJobs.size() >= MAX_SLOTS) return false;
        ownedJobs.add(job); progress.put(job, JobProgress.INITIAL);
        if (activeJob == null) activeJob = job;
        return true;
    }

    /** Removes a job together with its progress and all per-job runtime state. */
    public boolean removeJob(JobId job) {
        // The per-job cleanup below must follow a successful removal; a job that was not owned
        // leaves all state untouched.
        if (job == null || !ownedJobs.remove(job)) return false;
        progress.remove(job);
        recentJobUse.remove(job);
        if (job == JobId.EXPLORER) explorerToggle = false;
        if (job == JobId.LUMBERJACK) lumberjackToggle = false;
        if (job == JobId.COOK) {
            // Resets the cook toggle to its default of true, matching the codec default, rather
            // than to false.
            cookCraftingToggle = true;
            activeWindows.removeIf(window -> window.kind().equals(FeastAbility.FEAST_WINDOW));
        }
        if (job == JobId.FARMER) activeWindows.removeIf(window -> window.kind().equals(FarmerAura.AURA_WINDOW));
        if (job == JobId.SHAMAN) {
            shamanFriendPlayers.clear();
            shamanFriendTames.clear();
            activeWindows.removeIf(window -> window.kind().equals("shaman_immunity"));
        }
        if (job == JobId.GUARDIAN) {
            guardianFriendPlayers.clear();
            guardianFriendTames.clear();
            activeWindows.removeIf(window -> window.kind().equals("guardian_redirect"));
        }
        // For example, if the job's id were "cook", keys such as "cook/feast" go while keys of
        // other jobs stay.
        cooldownReadyGameTime.keySet().removeIf(key -> key.startsWith(job.id() + "/"));
        // Picks the replacement after the job and its recency entry are gone, so the removed job
        // cannot be chosen again.
        if (activeJob == job) activeJob = preferredUsableJob();
        return true;
    }

    /** Effective selectable jobs under the current slot limit. */
    public List<JobId> usableJobs() { return usableJobs(usableSlotLimit); }

    public List<JobId> usableJobs(int limit) {
        // Orders candidates by recent use first, then the remaining owned jobs, and admits the
        // first `bounded` of them. The result keeps owned order. Example: owned [A,B,C], recent
        // [C], limit 2 gives priority [C,A,B], allowed {C,A}, result [A,C].
        int bounded = Math.max(MIN_SLOTS, Math.min(MAX_SLOTS, limit));
        LinkedHashSet<JobId> priority = new LinkedHashSet<>(recentJobUse);
        priority.addAll(ownedJobs);
        Set<JobId> allowed = new LinkedHashSet<>(priority.stream().limit(bounded).toList());
        return ownedJobs.stream().filter(allowed::contains).toList();
    }

    private JobId preferredUsableJob() {
        // Returns the most recently used usable job, else the first usable job in owned order,
        // else null when nothing is owned.
        List<JobId> usable = usableJobs();
        return recentJobUse.stream().filter(usable::contains).findFirst().orElseGet(() -> usable.stream().findFirst().orElse(null));
    }

    public boolean hasUsableJob(JobId job) { return job != null && usableJobs().contains(job); }

    /**
     * Synchronizes the runtime selection rule for the given slot limit.
     * Progress and owned jobs are left unchanged; this is not a reset
     * mechanism.
     */
    public void reconcileSlotLimit(int limit) {
        // The flag is raised only on a real change, but the active job is repaired on every call,
        // which also covers a state whose active job fell outside the limit.
        int bounded = Math.max(MIN_SLOTS, Math.min(MAX_SLOTS, limit));
        if (bounded != usableSlotLimit) { usableSlotLimit = bounded; slotRulesChanged = true; }
        if (!hasUsableJob(activeJob)) activeJob = preferredUsableJob();
    }

    public boolean consumeSlotRulesChanged() {
        // Read-and-clear, so each change is reported to one caller only once.
        boolean changed = slotRulesChanged;
        slotRulesChanged = false;
        return changed;
    }

    public void recordJobUse(JobId job) {
        // Moves the job to the front; a job that is not usable is ignored and does not disturb the
        // order.
        if (hasUsableJob(job)) { recentJobUse.remove(job); recentJobUse.add(0, job); }
    }

    public List<JobId> recentJobUse() { return List.copyOf(recentJobUse); }

    public boolean finishInitialSelectionIfFull() {
        // Compares against the runtime usableSlotLimit, not slotLimitOverride; returns true only
        // on the call that flips the flag.
        if (!firstSelectionDone && ownedJobs.size() >= usableSlotLimit) { firstSelectionDone = true; return true; }
        return false;
    }

    /**
     * Unowned jobs read as JobProgress.INITIAL, while level reports 0 for them.
     */
    public JobProgress progress(JobId job) { return progress.getOrDefault(job, JobProgress.INITIAL); }
    public int level(JobId job) { return hasJob(job) ? progress(job).level() : 0; }

    public void setProgress(JobId job, JobProgress value) {
        if (hasJob(job) && value != null) progress.put(job, value);
    }

    public void normalizeProgress(JobXpFormula formula) {
        for (JobId job : ownedJobs) {
            JobProgress before = progress(job);
            // Awarding 0.0 XP passes each owned job's stored level and progress back through the
            // formula, so the stored values follow the formula's current rules.
            var normalized = formula.award(before.level(), 0.0, before.progress());
            progress.put(job, new JobProgress(normalized.level(), normalized.progress()));
        }
    }

    public OptionalInt slotLimitOverride() {
        return slotLimitOverride == null ? OptionalInt.empty() : OptionalInt.of(slotLimitOverride);
    }
    public void setSlotLimitOverride(Integer limit) {
        // Null clears the override; other values are clamped, so 0 becomes MIN_SLOTS.
        slotLimitOverride = limit == null ? null
                : Math.max(MIN_SLOTS, Math.min(MAX_SLOTS, limit));
    }

    public boolean firstSelectionDone() { return firstSelectionDone; }
    public void setFirstSelectionDone(boolean done) { this.firstSelectionDone = done; }

    public long cooldownRemaining(String key, long gameTime) {
        Long ready = cooldownReadyGameTime.get(key);
        // An absent key counts as ready, and a past time never goes negative: ready 150 at time
        // 100 gives 50, at time 200 gives 0.
        if (ready == null) return 0L;
        return Math.max(0L, ready - gameTime);
    }

    public void setCooldown(String key, long readyAt) {
        // Invalid keys and negative times are ignored silently.
        if (!validCooldownKey(key) || readyAt < 0L) return;
        // An existing key can always be updated, even at the cap; only new keys are refused once
        // 32 exist.
        if (!cooldownReadyGameTime.containsKey(key) && cooldownReadyGameTime.size() >= MAX_COOLDOWNS) return;
        cooldownReadyGameTime.put(key, readyAt);
    }
    public void clearCooldown(String key) { cooldownReadyGameTime.remove(key); }

    /** Shifts entries still in the future; a shortened cooldown never moves before gameTime. */
    public boolean shiftCooldowns(long gameTime, long extraTicks) {
        // Positive extraTicks shortens future cooldowns and negative lengthens them; entries
        // already reached are skipped. Returns true when any entry moved.
        if (extraTicks == 0L || cooldownReadyGameTime.isEmpty()) return false;
        var changed = false;
        for (var entry : cooldownReadyGameTime.entrySet()) {
            long readyAt = entry.getValue();
            if (readyAt <= gameTime) continue;
            long shifted;
            if (extraTicks > 0L) {
                // Caps the cut at the time left: ready 200 at time 100 with 30 gives 170, but with
                // 500 the cut is 100 and the result is exactly 100.
                shifted = Math.max(gameTime, readyAt - Math.min(extraTicks, readyAt - gameTime));
            } else {
                // Negating Long.MIN_VALUE would overflow, so it maps to Long.MAX_VALUE, and the
                // sum saturates at Long.MAX_VALUE.
                long delay = extraTicks == Long.MIN_VALUE ? Long.MAX_VALUE : -extraTicks;
                shifted = readyAt > Long.MAX_VALUE - delay ? Long.MAX_VALUE : readyAt + delay;
            }
            if (shifted != readyAt) {
                entry.setValue(shifted);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * An immutable snapshot of key to absolute ready time.
     */
    public Map<String, Long> cooldowns() { return Map.copyOf(cooldownReadyGameTime); }

    /**
     * Uses the same rule as cooldownRemaining: an entry with ready time equal to gameTime counts
     * as finished.
     */
    public void pruneCooldowns(long gameTime) { cooldownReadyGameTime.values().removeIf(ready -> ready <= gameTime); }

    /**
     * Returns the live list. Callers that add to it directly bypass the MAX_ACTIVE_WINDOWS check
     * in addWindow.
     */
    public List<ActiveWindow> activeWindows() { return activeWindows; }

    public boolean addWindow(ActiveWindow window) {
        // Returns false when the window is null or the list is full.
        if (window == null || activeWindows.size() >= MAX_ACTIVE_WINDOWS) return false;
        activeWindows.add(window);
        return true;
    }

    public void pruneWindows(long gameTime) {
        // Expiry is whatever ActiveWindow.isExpired decides for this game time.
        activeWindows.removeIf(w -> w.isExpired(gameTime));
    }

    public boolean hasOpenWindow(String kind, long gameTime) {
        // Several windows of one kind may coexist; any unexpired one is enough.
        for (ActiveWindow w : activeWindows) {
            if (w.kind().equals(kind) && !w.isExpired(gameTime)) return true;
        }
        return false;
    }

    /** Delays all absolute timers by the given number of paused ticks. */
    public void rebasePausedTime(long ticks) {
        // Zero and negative pauses are ignored. Every cooldown and every window start and end
        // moves forward, including entries already in the past.
        if (ticks <= 0L) return;
        cooldownReadyGameTime.replaceAll((key, ready) -> delayed(ready, ticks));
        for (int i = 0; i < activeWindows.size(); i++) {
            ActiveWindow w = activeWindows.get(i);
            // Each window is rebuilt with the same kind, entities and values and only its two
            // times shifted.
            activeWindows.set(i, new ActiveWindow(w.kind(), delayed(w.startGameTime(), ticks),
                    delayed(w.endGameTime(), ticks), w.entities(), w.values()));
        }
    }

    private static long delayed(long time, long ticks) {
        // Saturating addition for positive ticks: a time within ticks of Long.MAX_VALUE becomes
        // Long.MAX_VALUE.
        return time > Long.MAX_VALUE - ticks ? Long.MAX_VALUE : time + ticks;
    }

    public boolean explorerToggle() { return explorerToggle; }
    public void setExplorerToggle(boolean v) { explorerToggle = v; }
    public boolean lumberjackToggle() { return lumberjackToggle; }
    public void setLumberjackToggle(boolean v) { lumberjackToggle = v; }
    public boolean cookCraftingToggle() { return cookCraftingToggle; }
    public void setCookCraftingToggle(boolean v) { cookCraftingToggle = v; }

    /** Returns the live set, not a copy. */
    public LinkedHashSet<UUID> friends(JobId job, boolean tames) {
        // GUARDIAN selects the guardian lists; every other job, not only SHAMAN, selects the
        // shaman lists.
        if (job == JobId.GUARDIAN) return tames ? guardianFriendTames : guardianFriendPlayers;
        return tames ? shamanFriendTames : shamanFriendPlayers;
    }
    public boolean addFriend(JobId job, boolean tames, UUID uuid, int limit, boolean evict) {
        LinkedHashSet<UUID> set = friends(job, tames);
        // The caller's limit is clamped to 0..MAX_FRIENDS_PER_LIST before use.
        limit = Math.max(0, Math.min(MAX_FRIENDS_PER_LIST, limit));
        if (uuid == null) return false;
        // A duplicate is refused without moving it, so re-adding does not make a friend count as
        // newer.
        if (set.contains(uuid)) return false;
        if (set.size() >= limit) {
            if (!evict || set.isEmpty()) return false;
            // With evict set, removes exactly one entry, the oldest by insertion, before adding.
            UUID oldest = set.iterator().next();
            set.remove(oldest);
        }
        set.add(uuid);
        return true;
    }

    public int schemaVersion() { return schemaVersion; }

    /**
     * Only the version number changes; data migration, if any, happens elsewhere.
     */
    public void markCurrentSchema() { schemaVersion = SCHEMA_VERSION; }

    public JobsPlayerState copy() {
        // Goes through the constructor, so collections land in new containers and normalization
        // runs again, while progress values and windows are the same objects.
        JobsPlayerState copy = new JobsPlayerState(schemaVersion, ownedJobs, Optional.ofNullable(activeJob), progress, firstSelectionDone,
                Optional.ofNullable(slotLimitOverride), cooldownReadyGameTime, activeWindows, explorerToggle, lumberjackToggle,
                cookCraftingToggle, List.copyOf(shamanFriendPlayers), List.copyOf(shamanFriendTames),
                List.copyOf(guardianFriendPlayers), List.copyOf(guardianFriendTames), recentJobUse);
        // The constructor resets these runtime fields, so they are copied after it.
        copy.usableSlotLimit = usableSlotLimit;
        copy.slotRulesChanged = slotRulesChanged;
        return copy;
    }

    private static boolean validCooldownKey(String key) {
        // The same rule as COOLDOWN_KEY_CODEC, plus a null check.
        return key != null && !key.isBlank() && key.length() <= MAX_COOLDOWN_KEY_LENGTH;
    }

    private static LinkedHashSet<UUID> boundedFriends(List<UUID> values) {
        if (values == null) return new LinkedHashSet<>();
        // Drops nulls and keeps the first 64 ids; duplicates collapse after the cut, so they count
        // toward it.
        return new LinkedHashSet<>(values.stream().filter(Objects::nonNull)
                .limit(MAX_FRIENDS_PER_LIST).toList());
    }

    private static <K, V> Codec<Map<K, V>> boundedMap(Codec<K> keyCodec, Codec<V> valueCodec,
                                                      int maximum, String description) {
        // Decodes without a limit and then fails the whole map if it has more than maximum
        // entries, naming description in the error.
        return Codec.unboundedMap(keyCodec, valueCodec)
                .validate(values -> values.size() <= maximum
                        ? DataResult.success(values)
                        : DataResult.error(() -> "more than " + maximum + " " + description));
    }
}
