/*
 * Registers four data attachment types under the "sympatheticjobs" namespace, each built from a
 * default factory and a codec so the attached data is saved with its holder. The holders resolve
 * only after init has attached the register to the mod event bus. Other code reads them through
 * get(); for example, markNonNatural calls getData on CHUNK_TAINT without a prior hasData check,
 * relying on the ChunkTaintLedger::new factory to supply an empty ledger.
 */
package dev.pellavex.sympatheticjobs.common.registry;

import dev.pellavex.sympatheticjobs.common.jobs.farmer.ChunkPlantOwners;
import dev.pellavex.sympatheticjobs.common.provenance.ChunkTaintLedger;
import dev.pellavex.sympatheticjobs.common.runtime.JobsPauseState;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Only static registry handles live here; callers reach the attachment types through the holders,
 * never through instances.
 */
public final class JobsAttachments {

    /**
     * Collects the four entries below without touching the game registry, so a holder must not be
     * dereferenced until registration has run after init.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "sympatheticjobs");

    /** Per-player jobs state (persisted). */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<JobsPlayerState>> PLAYER_STATE =
            ATTACHMENT_TYPES.register("player_state",
                    () -> AttachmentType.builder(JobsPlayerState::new)
                            .serialize(JobsPlayerState.CODEC)
                            .build());

    /** Server pause state (persisted). */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<JobsPauseState>> PAUSE_STATE =
            ATTACHMENT_TYPES.register("pause_state",
                    () -> AttachmentType.builder(JobsPauseState::new)
                            .serialize(JobsPauseState.CODEC)
                            .build());

    /** Per-chunk taint ledger of non-natural block positions. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ChunkTaintLedger>> CHUNK_TAINT =
            ATTACHMENT_TYPES.register("chunk_taint",
                    () -> AttachmentType.builder(ChunkTaintLedger::new)
                            .serialize(ChunkTaintLedger.CODEC)
                            .build());

    /** Per-chunk Farmer plant-ownership ledger. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ChunkPlantOwners>> PLANT_OWNERS =
            ATTACHMENT_TYPES.register("plant_owners",
                    () -> AttachmentType.builder(() -> ChunkPlantOwners.EMPTY)
                            .serialize(ChunkPlantOwners.CODEC)
                            .build());

    /**
     * Private so the class stays a static holder and cannot be instantiated.
     */
    private JobsAttachments() {
    }

    /**
     * Must receive the mod event bus before registration fires; if it is never called, none of the
     * four types exist and each holder's get() has nothing to return.
     */
    public static void init(IEventBus modBus) {
        ATTACHMENT_TYPES.register(modBus);
    }
}
