package dev.pellavex.sympatheticjobs.common.provenance;

import dev.pellavex.sympatheticjobs.SympatheticJobs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

/**
 * Resolves the tracked-block set from the tracked tags and publishes it (with a fingerprint) to
 * {@link TaintWriteInterceptor}. The fingerprint is a pure function of the resolved, sorted block ids.
 * Re-published on every {@link TagsUpdatedEvent}, so datapack tag edits are picked up.
 */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class TrackedBlockPublisher {

    private TrackedBlockPublisher() {}

    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        publish();
    }

    /** Resolves all tracked tags into a concrete set, publishes it, and logs the resolved size. */
    public static void publish() {
        // The set drops blocks that appear in more than one tag, so each id is added to ids once.
        Set<Block> blocks = new HashSet<>();
        List<String> ids = new ArrayList<>();
        for (TagKey<Block> tag : JobsBlockTags.TRACKED_TAGS) {
            for (Holder<Block> holder : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
                Block block = holder.value();
                if (blocks.add(block)) {
                    ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
                    // A block with no registry key stays tracked but adds nothing to the
                    // fingerprint.
                    if (key != null) ids.add(key.toString());
                }
            }
        }
        // Sorting makes the fingerprint independent of tag order and of HashSet iteration order.
        Collections.sort(ids);
        String fingerprint = fingerprint(ids);
        // The published snapshot gets an immutable copy, so later changes to blocks cannot reach
        // it.
        TaintWriteInterceptor.publishTracked(new TaintWriteInterceptor.TrackedSet(Set.copyOf(blocks), fingerprint));
        SympatheticJobs.LOGGER.debug("Tracking {} blocks for provenance (fingerprint {})", blocks.size(), fingerprint);
    }

    /** Hex of the first 8 bytes of a SHA-1 over the sorted tracked ids (independent of tag order). */
    private static String fingerprint(List<String> sortedIds) {
        // No tracked ids gives "", the same fingerprint as TrackedSet.EMPTY.
        if (sortedIds.isEmpty()) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (String id : sortedIds) {
                digest.update(id.getBytes(StandardCharsets.UTF_8));
                // A zero byte separates the ids, so ["ab", "c"] and ["a", "bc"] hash differently.
                digest.update((byte) 0);
            }
            byte[] out = digest.digest();
            StringBuilder sb = new StringBuilder(16);
            // 8 bytes give 16 lowercase hex characters. Locale.ROOT keeps the output the same
            // under any default locale.
            for (int i = 0; i < 8; i++) sb.append(String.format(Locale.ROOT, "%02x", out[i]));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException("SHA-1 unavailable", e);
        }
    }
}
