// Stand-in for Minecraft 1.21.1's Entity: id, UUID, type, level, position and box, removal, tags, riding, team.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

public class Entity extends net.neoforged.neoforge.attachment.AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private final Level level;
    private double x, y, z;
    private AABB bb;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private Entity vehicle;
    private PlayerTeam team;
    private boolean onGround = true;
    private boolean inWater;
    private boolean swimming;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0.0, 0.0, 0.0);
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public RandomSource getRandom() { return random; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    /**
     * Each type gets 0.85 of its height, Minecraft's default, with no per-type eye heights: a
     * player's eyes sit at 1.8 × 0.85 = 1.53 here, not 1.62.
     */
    public float getEyeHeight() { return type.getHeight() * 0.85F; }
    public double getEyeY() { return y + getEyeHeight(); }
    public AABB getBoundingBox() { return bb; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        double half = type.getWidth() / 2.0;
        this.bb = new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isInWater() { return inWater; }
    public void setInWater(boolean inWater) { this.inWater = inWater; }
    public boolean isSwimming() { return swimming; }
    public void setSwimming(boolean swimming) { this.swimming = swimming; }
    public boolean isSpectator() { return false; }

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    public boolean isPassenger() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }

    public boolean startRiding(Entity mount) {
        // Minecraft first dismounts this entity from any current vehicle and adds it to the
        // mount's passengers. This stub refuses while the entity is already riding, and it keeps
        // no passenger list.
        if (mount == this || vehicle != null) return false;
        vehicle = mount;
        return true;
    }

    public void stopRiding() { vehicle = null; }

    // Stand-in: teams are not kept on a scoreboard; the start or a test sets one directly.
    public PlayerTeam getTeam() { return team; }
    public void setTeam(PlayerTeam team) { this.team = team; }

    public Component getName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public void sendSystemMessage(Component message) {}

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        stopRiding();
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public void tick() { tickCount++; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " " + uuid + " at " + x + "," + y + "," + z + "]";
    }
}
