/*
 * Stores who owns a brew in the brewing stand's persistent data, in two phases. recordPending
 * writes the inserting player, their usable brewer level (0 otherwise) and the ingredient's item
 * id. beginBrew promotes these to the active fields only if the stand's ingredient still has that
 * id, and it always clears the pending fields. get turns the active pair into a Snapshot, and
 * resolve maps that to an online player in the same level. Each write is followed by setChanged so
 * the stand is saved.
 */
package dev.pellavex.sympatheticjobs.common.jobs.brewer;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;

public final class BrewOwnership {
    private static final String PENDING_OWNER = "sympatheticjobs_brew_pending_owner";
    private static final String PENDING_LEVEL = "sympatheticjobs_brew_pending_level";
    private static final String PENDING_INGREDIENT = "sympatheticjobs_brew_pending_ingredient";
    private static final String ACTIVE_OWNER = "sympatheticjobs_brew_active_owner";
    private static final String ACTIVE_LEVEL = "sympatheticjobs_brew_active_level";
    /**
     * A level of 0 marks a non-brewer; get clamps stored negatives to 0.
     */
    public record Snapshot(UUID owner, int level) {
        public boolean isBrewer() { return level > 0; }
    }
    private BrewOwnership() { }
    /** Records a brewer and the inserted ingredient before the brew starts. */
    public static void recordPending(BrewingStandBlockEntity stand, ServerPlayer player, ItemStack ingredient) {
        // Old pending data is cleared first, so a new insertion replaces it, and an empty
        // ingredient leaves no pending data at all.
        clearPending(stand);
        if (ingredient.isEmpty()) return;
        var tag = stand.getPersistentData();
        JobsPlayerState state = JobsStateManager.get(player);
        int level = state.hasUsableJob(JobId.BREWER) ? state.progress(JobId.BREWER).level() : 0;
        tag.putUUID(PENDING_OWNER, player.getUUID());
        tag.putInt(PENDING_LEVEL, level);
        tag.putString(PENDING_INGREDIENT, BuiltInRegistries.ITEM.getKey(ingredient.getItem()).toString());
        stand.setChanged();
    }

    /** Promotes a matching pending payload to the active brew and clears the pending data in all cases. */
    public static Snapshot beginBrew(BrewingStandBlockEntity stand, ItemStack ingredient) {
        var tag = stand.getPersistentData();
        String current = BuiltInRegistries.ITEM.getKey(ingredient.getItem()).toString();
        // When the id does not match or nothing is pending, the active fields are left untouched,
        // so any earlier active owner stays in place.
        if (tag.hasUUID(PENDING_OWNER) && current.equals(tag.getString(PENDING_INGREDIENT))) {
            tag.putUUID(ACTIVE_OWNER, tag.getUUID(PENDING_OWNER));
            tag.putInt(ACTIVE_LEVEL, tag.getInt(PENDING_LEVEL));
        }
        clearPendingFields(tag);
        stand.setChanged();
        return get(stand);
    }
    /**
     * Returns null when no active owner is stored.
     */
    public static Snapshot get(BrewingStandBlockEntity stand) {
        var tag = stand.getPersistentData();
        return tag.hasUUID(ACTIVE_OWNER)
                ? new Snapshot(tag.getUUID(ACTIVE_OWNER), Math.max(0, tag.getInt(ACTIVE_LEVEL))) : null;
    }
    /** Removes only uncommitted insertion data. */
    public static void clearPending(BrewingStandBlockEntity stand) {
        var tag = stand.getPersistentData();
        // setChanged is called only when a pending field was actually removed.
        if (tag.contains(PENDING_OWNER) || tag.contains(PENDING_LEVEL) || tag.contains(PENDING_INGREDIENT)) {
            clearPendingFields(tag); stand.setChanged();
        }
    }
    /**
     * Removes both the pending and the active fields; clearActive below removes only the active
     * ones and marks a change only if one existed.
     */
    public static void clearAll(BrewingStandBlockEntity stand) {
        var tag = stand.getPersistentData(); clearPendingFields(tag);
        tag.remove(ACTIVE_OWNER); tag.remove(ACTIVE_LEVEL); stand.setChanged();
    }
    public static void clearActive(BrewingStandBlockEntity stand) {
        var tag = stand.getPersistentData(); if (tag.contains(ACTIVE_OWNER) || tag.contains(ACTIVE_LEVEL)) {
            tag.remove(ACTIVE_OWNER); tag.remove(ACTIVE_LEVEL); stand.setChanged();
        }
    }
    private static void clearPendingFields(CompoundTag tag) {
        tag.remove(PENDING_OWNER); tag.remove(PENDING_LEVEL); tag.remove(PENDING_INGREDIENT);
    }

    /** Resolves the brew owner only when they are online in the same level. */
    public static ServerPlayer resolve(ServerLevel level, Snapshot snapshot) {
        if (snapshot == null) return null;
        var player = level.getServer().getPlayerList().getPlayer(snapshot.owner());
        // An owner who is offline or in another level resolves to null, so no XP is awarded for
        // the brew.
        return player != null && player.serverLevel() == level ? player : null;
    }
}
