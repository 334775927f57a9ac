// Stand-in for Minecraft 1.21.1's Level: blocks in chunks (made on demand), entities, game time, random; no world rules.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public abstract class Level extends AttachmentHolder {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final RandomSource random = RandomSource.create();
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final StructureManager structureManager = new StructureManager();
    private RegistryAccess registryAccess;
    private DamageSources damageSources;
    private PotionBrewing potionBrewing;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
    public RandomSource getRandom() { return random; }
    public MinecraftServer getServer() { return null; }

    public RegistryAccess registryAccess() {
        if (registryAccess == null) registryAccess = new RegistryAccess();
        return registryAccess;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    public PotionBrewing potionBrewing() {
        if (potionBrewing == null) potionBrewing = new PotionBrewing();
        return potionBrewing;
    }

    public StructureManager structureManager() { return structureManager; }

    // ---- chunks and blocks ----
    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)));
    }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public Collection<LevelChunk> loadedChunks() { return Collections.unmodifiableCollection(chunks.values()); }

    /**
     * These bounds are fixed for every dimension in this stub, while Minecraft reads the minimum
     * height and the height from the level's dimension type.
     */
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < MIN_BUILD_HEIGHT || pos.getY() >= MAX_BUILD_HEIGHT; }
    /**
     * Only the build height is checked here, while Minecraft also needs the chunk at that position
     * to be loaded.
     */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    /**
     * Only the two blocks at range below and above the centre are tested, so the horizontal extent
     * of the area is not checked in this stub.
     */
    public boolean isAreaLoaded(BlockPos center, int range) { return isLoaded(center.offset(0, -range, 0)) && isLoaded(center.offset(0, range, 0)); }
    /**
     * This stub always gives full brightness, while Minecraft works it out from block light, sky
     * light and the sky's darkening.
     */
    public int getMaxLocalRawBrightness(BlockPos pos) { return 15; }

    public BlockState getBlockState(BlockPos pos) {
        return isOutsideBuildHeight(pos) ? Blocks.AIR.defaultBlockState() : getChunkAt(pos).getBlockState(pos);
    }

    /** Stores the state; no neighbour updates, no mixins. False outside the build height or when nothing changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos) || getChunkAt(pos).setBlockState(pos, state) == state) return false;
        // A changed block tells its neighbours; NeoForge announces that as NeighborNotifyEvent.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0 && !isClientSide()) NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, state));
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return isOutsideBuildHeight(pos) ? null : getChunkAt(pos).getBlockEntity(pos); }

    // ---- entities ----
    /** Stores the entity unless an EntityJoinLevelEvent listener cancels it. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.put(entity.getId(), entity);
        return true;
    }

    /** All stored entities that are not removed (removed ones are dropped here). */
    public List<Entity> getAllEntities() {
        entities.values().removeIf(Entity::isRemoved);
        return new ArrayList<>(entities.values());
    }

    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    private static boolean inBox(Entity entity, AABB box) {
        AABB bb = entity.getBoundingBox();
        return bb != null ? bb.intersects(box) : box.contains(entity.position());
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e != except && inBox(e, box) && filter.test(e)) out.add(e);
        return out;
    }
    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (type.isInstance(e) && inBox(e, box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    // ---- effects (nothing is shown; the counts are returned) ----
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void levelEvent(int type, BlockPos pos, int data) {}
}
