package dev.pellavex.sympatheticjobs.common.provenance;

import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Miner rewards in a save that held terrain before the mod: with requireLegacyWorldAcknowledgement
 * on, they stay blocked until an operator acknowledges the risk. The acknowledgement is saved once
 * for the whole save, in the overworld's data storage.
 */
public final class LegacyWorldPolicy {
    private static final String DATA_NAME = "sympatheticjobs_legacy_world";

    private LegacyWorldPolicy() {
    }

    public static boolean isMinerRewardBlocked(ServerLevel level) {
        if (!JobsServerConfig.SPEC.isLoaded() || !JobsServerConfig.MINER_REQUIRE_LEGACY_ACKNOWLEDGEMENT.get()) {
            return false;
        }
        Acknowledgement data = data(level);
        return data == null || !data.acknowledged;
    }

    /** Records the acknowledgement for the save; false when there is no overworld to keep it in. */
    public static boolean acknowledge(ServerLevel level) {
        Acknowledgement data = data(level);
        if (data == null) return false;
        data.acknowledged = true;
        data.setDirty();
        return true;
    }

    private static Acknowledgement data(ServerLevel level) {
        ServerLevel overworld = level.getServer() == null ? null : level.getServer().overworld();
        return overworld == null ? null : overworld.getDataStorage().computeIfAbsent(Acknowledgement.FACTORY, DATA_NAME);
    }

    private static final class Acknowledgement extends SavedData {
        static final SavedData.Factory<Acknowledgement> FACTORY =
                new SavedData.Factory<>(Acknowledgement::new, Acknowledgement::load, null);

        private boolean acknowledged;

        private static Acknowledgement load(CompoundTag tag, HolderLookup.Provider registries) {
            Acknowledgement data = new Acknowledgement();
            data.acknowledged = tag.getBoolean("acknowledged");
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putBoolean("acknowledged", acknowledged);
            return tag;
        }
    }
}
