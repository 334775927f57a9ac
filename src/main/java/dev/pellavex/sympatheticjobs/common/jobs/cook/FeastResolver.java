/*
 * Tracks and settles Feast windows. A window's string values hold an encoded WindowState: the cast
 * dimension, center, radius and vertical half range, the disqualified entities, and the buffs each
 * candidate recorded from the first cook food it ate. onDamaged and onAteCookFood find the first
 * live feast window covering an entity and rewrite it. track re-checks presence and life, and
 * resolve replays the recorded grants, scaled by JobLevelTables multipliers, on candidates that
 * still qualify. Each change decodes the values, builds a new WindowState, re-encodes it and
 * stores a fresh ActiveWindow in place of the old one.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.job.JobLevelTables;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.pellavex.sympatheticjobs.common.state.ActiveWindow;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import dev.fatsanfatih.sympatheticattributes.api.source.DeathBehavior;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class FeastResolver {
    /**
     * Tags that open each encoded row; a row is made of pipe-separated fields.
     */
    private static final String META = "meta";
    private static final String DISQUALIFIED = "dq";
    private static final String GRANT = "g";
    /**
     * Cap on grants kept per candidate, applied both when a meal is recorded and when saved rows
     * are decoded.
     */
    private static final int MAX_GRANTS_PER_CANDIDATE = 16;

    public record RecordedGrant(ResourceLocation sourceId, ResourceLocation attributeId, double amount,
            long durationTicks, ModifierOpType operation) {
        /**
         * A null operation falls back to ADD_VALUE, the same default used for saved rows that have
         * no operation field.
         */
        public RecordedGrant {
            operation = operation == null ? ModifierOpType.ADD_VALUE : operation;
        }
    }

    /**
     * Decoded view of one feast window; vertical is the half height of the box around center.
     */
    private record WindowState(ResourceLocation dimension, Vec3 center, int radius, int vertical,
            Set<UUID> disqualified, Map<UUID, List<RecordedGrant>> grants) {
    }

    private FeastResolver() {
    }

    /**
     * State for a new cast: the box is centred on the cook's current position, nobody is
     * disqualified and no grants are recorded yet.
     */
    public static List<String> createWindowValues(ServerPlayer cook, int radius) {
        WindowState state = new WindowState(cook.serverLevel().dimension().location(), cook.position(), radius,
                JobsServerConfig.verticalHalfRange(radius), Set.of(), Map.of());
        return encode(state);
    }

    /**
     * Returns a new window and leaves the given one unchanged, so the caller has to store the
     * result. A covered entity is added to the disqualified set if it cannot be found in the cast
     * dimension, is dead, or has left the box. If that dimension's level cannot be found, every
     * candidate not yet disqualified is disqualified.
     */
    public static ActiveWindow track(ServerPlayer cook, ActiveWindow window) {
        WindowState state = decode(cook, window);
        Set<UUID> disqualified = new HashSet<>(state.disqualified());
        ServerLevel castLevel = level(cook.getServer(), state.dimension());
        for (UUID uuid : window.entities()) {
            if (disqualified.contains(uuid)) {
                continue;
            }
            Entity entity = castLevel == null ? null : castLevel.getEntity(uuid);
            if (!(entity instanceof LivingEntity living) || !living.isAlive() || !contains(state, living.position())) {
                disqualified.add(uuid);
            }
        }
        return withState(window, new WindowState(state.dimension(), state.center(), state.radius(), state.vertical(),
                Set.copyOf(disqualified), state.grants()));
    }

    /**
     * Applies the recorded grants to each candidate that is not disqualified, holds grants, and is
     * alive inside the box right now, then plays hearts and a sound at it. Candidates that fail
     * any check are skipped silently, and the window itself is not changed here.
     */
    public static void resolve(ServerPlayer cook, ActiveWindow window) {
        if (!JobsRuntime.enabled()) {
            return;
        }
        WindowState state = decode(cook, window);
        ServerLevel castLevel = level(cook.getServer(), state.dimension());
        if (castLevel == null) {
            return;
        }
        for (UUID uuid : window.entities()) {
            if (state.disqualified().contains(uuid)) {
                continue;
            }
            List<RecordedGrant> grants = state.grants().get(uuid);
            if (grants == null || grants.isEmpty() || !(castLevel.getEntity(uuid) instanceof LivingEntity living)
                    || !living.isAlive() || !contains(state, living.position())) {
                continue;
            }
            upgrade(living, grants);
            celebrate(castLevel, living);
        }
    }

    private static void upgrade(LivingEntity target, List<RecordedGrant> grants) {
        // When the attributes API is not ready, no grant is applied.
        if (!SympatheticAttributesApi.isReady()) {
            return;
        }
        for (RecordedGrant grant : grants) {
            // Both the amount and the duration are multiplied by their feast multipliers, and each
            // grant is passed with REMOVE_ON_DEATH.
            SympatheticAttributesApi.grants().grantTimed(target, grant.sourceId(), grant.attributeId(),
                    grant.amount() * JobLevelTables.FEAST_AMOUNT_MULTIPLIER, grant.operation(),
                    grant.durationTicks() * JobLevelTables.FEAST_DURATION_MULTIPLIER,
                    DeathBehavior.REMOVE_ON_DEATH);
        }
    }

    private static void celebrate(ServerLevel level, LivingEntity target) {
        // Eight heart particles at eye height, spread 0.4 blocks on each axis, with no extra
        // speed.
        level.sendParticles(ParticleTypes.HEART, target.getX(), target.getEyeY(), target.getZ(), 8, 0.4, 0.4, 0.4, 0.0);
        level.playSound(null, target.blockPosition(), SoundEvents.VILLAGER_CELEBRATE, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Taking damage disqualifies the entity in the first live feast window that covers it. Nothing
     * here removes a disqualification, so a later meal records nothing in that window.
     */
    public static void onDamaged(LivingEntity entity) {
        if (!JobsRuntime.enabled()) {
            return;
        }
        mutateFirstWindow(entity, (state, uuid) -> {
            Set<UUID> disqualified = new HashSet<>(state.disqualified());
            disqualified.add(uuid);
            return new WindowState(state.dimension(), state.center(), state.radius(), state.vertical(),
                    Set.copyOf(disqualified), state.grants());
        });
    }

    public static void onAteCookFood(LivingEntity entity, List<RecordedGrant> grants) {
        if (!JobsRuntime.enabled()) {
            return;
        }
        if (grants == null || grants.isEmpty()) {
            return;
        }
        // Only the first meal counts: if the candidate already has grants or is disqualified, the
        // same state is returned, which tells mutateFirstWindow not to rewrite the window.
        mutateFirstWindow(entity, (state, uuid) -> {
            if (state.disqualified().contains(uuid) || state.grants().containsKey(uuid)) {
                return state;
            }
            Map<UUID, List<RecordedGrant>> updated = new LinkedHashMap<>(state.grants());
            // Only the first MAX_GRANTS_PER_CANDIDATE grants are kept, so a meal carrying 20
            // grants records the first 16.
            updated.put(uuid, List.copyOf(grants.subList(0, Math.min(grants.size(), MAX_GRANTS_PER_CANDIDATE))));
            return new WindowState(state.dimension(), state.center(), state.radius(), state.vertical(),
                    state.disqualified(), Map.copyOf(updated));
        });
    }

    /**
     * Disqualifies every covered entity in each of the player's feast windows by rebuilding their
     * values in place. The first meta row is kept, all grant rows are dropped, and one dq row is
     * added per entity while the list is below ActiveWindow.MAX_VALUES, so resolve has nothing to
     * grant afterwards.
     */
    public static void disqualifyAll(JobsPlayerState playerState) {
        List<ActiveWindow> windows = playerState.activeWindows();
        for (int i = 0; i < windows.size(); i++) {
            ActiveWindow window = windows.get(i);
            if (!window.kind().equals(FeastAbility.FEAST_WINDOW)) {
                continue;
            }
            ArrayList<String> values = new ArrayList<>();
            // If no meta row is found, decode falls back to the cook's position and the configured
            // radius.
            window.values().stream().filter(value -> value.startsWith(META + "|")).findFirst().ifPresent(values::add);
            for (UUID uuid : window.entities()) {
                if (values.size() < ActiveWindow.MAX_VALUES) {
                    values.add(DISQUALIFIED + "|" + uuid);
                }
            }
            windows.set(i, new ActiveWindow(window.kind(), window.startGameTime(), window.endGameTime(),
                    window.entities(), values));
        }
    }

    private static void mutateFirstWindow(LivingEntity entity, StateMutation mutation) {
        if (!(entity.level() instanceof ServerLevel entityLevel)) {
            return;
        }
        MinecraftServer server = entityLevel.getServer();
        List<ServerPlayer> casters = new ArrayList<>(server.getPlayerList().getPlayers());
        // Casters are sorted by UUID so that the same window is picked when several feasts cover
        // one entity, whatever the player list order.
        casters.sort(Comparator.comparing(ServerPlayer::getUUID));
        for (ServerPlayer caster : casters) {
            JobsPlayerState playerState = JobsStateManager.get(caster);
            List<ActiveWindow> windows = playerState.activeWindows();
            // Expiry is judged against each caster's own level time.
            long now = caster.serverLevel().getGameTime();
            for (int i = 0; i < windows.size(); i++) {
                ActiveWindow window = windows.get(i);
                if (!window.kind().equals(FeastAbility.FEAST_WINDOW) || window.isExpired(now)
                        || !window.covers(entity.getUUID())) {
                    continue;
                }
                WindowState before = decode(caster, window);
                WindowState after = mutation.apply(before, entity.getUUID());
                // Only the first covering window is considered, even when the mutation leaves it
                // unchanged. The identity check skips re-encoding when nothing changed.
                if (after != before) {
                    windows.set(i, withState(window, after));
                }
                return;
            }
        }
    }

    private interface StateMutation {
        WindowState apply(WindowState state, UUID uuid);
    }

    /**
     * Box test. For center (0, 64, 0), radius 8 and vertical 4, the point (8, 67, -8) is inside,
     * but (8.5, 64, 0) and (0, 69, 0) are not.
     */
    private static boolean contains(WindowState state, Vec3 point) {
        return Math.abs(point.x - state.center().x) <= state.radius()
                && Math.abs(point.z - state.center().z) <= state.radius()
                && Math.abs(point.y - state.center().y) <= state.vertical();
    }

    /**
     * Returns null when the server has no level for the dimension; callers treat that as not
     * found.
     */
    private static ServerLevel level(MinecraftServer server, ResourceLocation dimension) {
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
    }

    private static ActiveWindow withState(ActiveWindow window, WindowState state) {
        return new ActiveWindow(window.kind(), window.startGameTime(), window.endGameTime(), window.entities(),
                encode(state));
    }

    /**
     * Writes one meta row, then dq rows sorted by UUID, then grant rows ordered by candidate UUID,
     * so equal states encode identically. Once ActiveWindow.MAX_VALUES rows exist, the remaining
     * grant rows are dropped. The return leaves only the current candidate's loop, but every later
     * candidate stops on the same check.
     */
    private static List<String> encode(WindowState state) {
        List<String> values = new ArrayList<>();
        values.add(String.join("|", META, state.dimension().toString(), Double.toString(state.center().x),
                Double.toString(state.center().y), Double.toString(state.center().z), Integer.toString(state.radius()),
                Integer.toString(state.vertical())));
        state.disqualified().stream().sorted().forEach(uuid -> values.add(DISQUALIFIED + "|" + uuid));
        state.grants().entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
            for (RecordedGrant grant : entry.getValue()) {
                if (values.size() >= ActiveWindow.MAX_VALUES) {
                    return;
                }
                // Grant row layout: g|candidate|source|attribute|amount|durationTicks|operation,
                // seven fields in all.
                values.add(String.join("|", GRANT, entry.getKey().toString(), grant.sourceId().toString(),
                        grant.attributeId().toString(), Double.toString(grant.amount()),
                        Long.toString(grant.durationTicks()), grant.operation().id()));
            }
        });
        return List.copyOf(values);
    }

    private static WindowState decode(ServerPlayer cook, ActiveWindow window) {
        // Defaults used when no valid meta row is present: the cook's current dimension and
        // position and the configured radius.
        ResourceLocation dimension = cook.serverLevel().dimension().location();
        Vec3 center = cook.position();
        int radius = JobsServerConfig.FEAST_RADIUS.get();
        int vertical = JobsServerConfig.verticalHalfRange(radius);
        Set<UUID> disqualified = new HashSet<>();
        Map<UUID, List<RecordedGrant>> grants = new LinkedHashMap<>();
        for (String value : window.values()) {
            // A limit of -1 keeps trailing empty fields, so the field counts checked below are
            // exact.
            String[] parts = value.split("\\|", -1);
            // NumberFormatException and bad UUID strings are both IllegalArgumentException, so one
            // bad field drops only its own row.
            try {
                if (parts.length == 7 && parts[0].equals(META)) {
                    ResourceLocation parsed = ResourceLocation.tryParse(parts[1]);
                    double x = Double.parseDouble(parts[2]);
                    double y = Double.parseDouble(parts[3]);
                    double z = Double.parseDouble(parts[4]);
                    int parsedRadius = Integer.parseInt(parts[5]);
                    int parsedVertical = Integer.parseInt(parts[6]);
                    // Non-finite or out-of-range meta values keep the defaults instead of failing;
                    // radius must be 0 to 128 and vertical 0 to 256.
                    if (parsed != null && Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                            && parsedRadius >= 0 && parsedRadius <= 128 && parsedVertical >= 0
                            && parsedVertical <= 256) {
                        dimension = parsed;
                        center = new Vec3(x, y, z);
                        radius = parsedRadius;
                        vertical = parsedVertical;
                    }
                    continue;
                }
                if (parts.length == 2 && parts[0].equals(DISQUALIFIED)) {
                    disqualified.add(UUID.fromString(parts[1]));
                    continue;
                }
                // Six-field grant rows have no operation field and decode as ADD_VALUE.
                if ((parts.length != 6 && parts.length != 7) || !parts[0].equals(GRANT)) {
                    continue;
                }
                UUID uuid = UUID.fromString(parts[1]);
                ResourceLocation source = ResourceLocation.tryParse(parts[2]);
                ResourceLocation attribute = ResourceLocation.tryParse(parts[3]);
                double amount = Double.parseDouble(parts[4]);
                long duration = Long.parseLong(parts[5]);
                ModifierOpType operation = parts.length == 7
                        ? ModifierOpType.byId(parts[6]) : ModifierOpType.ADD_VALUE;
                List<RecordedGrant> rows = grants.computeIfAbsent(uuid, ignored -> new ArrayList<>());
                // A grant is skipped on its own if an id does not parse, the amount is not finite,
                // the duration is not positive, the operation is unknown, or the candidate already
                // has the maximum number of grants.
                if (source == null || attribute == null || !Double.isFinite(amount) || duration <= 0L
                        || operation == null || rows.size() >= MAX_GRANTS_PER_CANDIDATE) {
                    continue;
                }
                rows.add(new RecordedGrant(source, attribute, amount, duration, operation));
            } catch (IllegalArgumentException ignored) {
                // Malformed saved rows are ignored rather than preventing resolution.
            }
        }
        // Rows are copied into immutable lists so the returned WindowState cannot be changed
        // through its map.
        Map<UUID, List<RecordedGrant>> immutable = new LinkedHashMap<>();
        grants.forEach((uuid, rows) -> immutable.put(uuid, List.copyOf(rows)));
        return new WindowState(dimension, center, radius, vertical, Set.copyOf(disqualified), Map.copyOf(immutable));
    }
}
