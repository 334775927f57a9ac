/*
 * Loads Cook pool overrides from data-pack JSON on every data reload and publishes them for
 * CookEffectPools.byId. Each file's path, without the namespace, must be one of the four built-in
 * pool ids, and its rows replace that pool's built-in rows. A reload builds a fresh report and
 * candidate map. Any error in any file rejects the whole reload and keeps the previous snapshot. A
 * clean reload replaces the snapshot wholesale, so pools left without a file revert to built-ins.
 * AtomicReference lets readers see either the old map or the new one, never a half-built map.
 */
package dev.pellavex.sympatheticjobs.common.jobs.cook;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.pellavex.sympatheticjobs.SympatheticJobs;
import dev.pellavex.sympatheticjobs.common.config.JobsValidationReport;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/** Validated, atomically published data-pack reload snapshot for Cook effect pools. */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class CookPoolDataLoader extends SimpleJsonResourceReloadListener {
    /**
     * Must stay in step with the ids of CookEffectPools.BY_PRECEDENCE, since only those ids can be
     * resolved.
     */
    private static final Set<String> IDS = Set.of("meat", "vegetable", "fish", "dessert");
    /**
     * Starts empty, so built-in rows apply until the first accepted reload.
     */
    private static final AtomicReference<Map<String, CookEffectPools.Pool>> ACTIVE = new AtomicReference<>(Map.of());
    /**
     * Holds the report of the latest reload, whether it was accepted or rejected.
     */
    private static final AtomicReference<JobsValidationReport> LAST_REPORT = new AtomicReference<>(new JobsValidationReport());

    /**
     * JSON row shape: attribute id, numeric amount, and optional no_amount_stack, which defaults
     * to false.
     */
    private record FileRow(ResourceLocation attribute, double amount, boolean noAmountStack) {
        private static final Codec<FileRow> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                ResourceLocation.CODEC.fieldOf("attribute").forGetter(FileRow::attribute),
                Codec.DOUBLE.fieldOf("amount").forGetter(FileRow::amount),
                Codec.BOOL.optionalFieldOf("no_amount_stack", false).forGetter(FileRow::noAmountStack)
        ).apply(inst, FileRow::new));
    }

    private record FilePool(List<FileRow> rows) {
        /**
         * A list longer than 32 rows fails decoding and becomes a codec error.
         */
        private static final Codec<FilePool> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                FileRow.CODEC.sizeLimitedListOf(32).fieldOf("rows").forGetter(FilePool::rows)
        ).apply(inst, FilePool::new));
    }

    public CookPoolDataLoader() {
        // Files are read from data/<namespace>/sympatheticjobs/pools/cook/, keyed by namespace and
        // file path without the .json suffix.
        super(new Gson(), "sympatheticjobs/pools/cook");
    }

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(new CookPoolDataLoader());
    }

    public static CookEffectPools.Pool resolve(String id, CookEffectPools.Pool builtIn) {
        return ACTIVE.get().getOrDefault(id, builtIn);
    }

    public static JobsValidationReport lastReport() {
        return LAST_REPORT.get();
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        JobsValidationReport report = new JobsValidationReport();
        Map<String, CookEffectPools.Pool> candidate = new HashMap<>();
        for (var entry : files.entrySet()) {
            // Only the path is used, so the namespace is ignored, and a file in a subfolder, such
            // as x/meat, fails the id check.
            String id = entry.getKey().getPath();
            String location = entry.getKey().toString();
            if (!IDS.contains(id)) {
                report.error(location, "filename", "unknown Cook pool id: " + id);
                continue;
            }
            // Every codec error is recorded, so the reload is rejected even if a partial result
            // still goes through validation.
            FilePool.CODEC.parse(JsonOps.INSTANCE, entry.getValue())
                    .resultOrPartial(error -> report.error(location, "codec", error))
                    .ifPresent(parsed -> validateAndAdd(id, parsed, candidate, report, location));
        }
        // The report is logged and stored before the accept decision, so lastReport also reflects
        // rejected reloads.
        report.log();
        LAST_REPORT.set(report);
        if (report.hasErrors()) {
            SympatheticJobs.LOGGER.error("Rejected Cook pool reload; the previous pool snapshot remains active");
            return;
        }
        // The immutable copy is what readers see; the working map is never exposed.
        ACTIVE.set(Map.copyOf(candidate));
        SympatheticJobs.LOGGER.info("Loaded {} Cook effect pool override(s)", candidate.size());
    }

    private static void validateAndAdd(
            String id, FilePool file, Map<String, CookEffectPools.Pool> candidate,
            JobsValidationReport report, String location) {
        if (file.rows().isEmpty()) {
            report.error(location, "rows", "a Cook pool must contain at least one row");
            return;
        }
        // Validation keeps going after a failed row so that one file reports all of its errors.
        boolean valid = true;
        Set<ResourceLocation> seenAttributes = new HashSet<>();
        List<CookEffectPools.Row> rows = new ArrayList<>();
        for (int index = 0; index < file.rows().size(); index++) {
            FileRow row = file.rows().get(index);
            String path = "rows[" + index + "]";
            // Amounts must be finite, and within one million either way.
            if (!Double.isFinite(row.amount()) || Math.abs(row.amount()) > 1_000_000.0) {
                report.error(location, path + ".amount", "amount must be finite and bounded");
                valid = false;
            }
            // An attribute may appear once per pool.
            if (!seenAttributes.add(row.attribute())) {
                report.error(location, path + ".attribute", "duplicate attribute row: " + row.attribute());
                valid = false;
            }
            // Attribute existence is checked only when the attributes API is ready; otherwise any
            // id passes.
            if (SympatheticAttributesApi.isReady() && !SympatheticAttributesApi.attributes().contains(row.attribute())) {
                report.error(location, path + ".attribute", "unknown logical attribute: " + row.attribute());
                valid = false;
            }
            rows.add(new CookEffectPools.Row(
                    row.attribute().getNamespace(), row.attribute().getPath(),
                    row.amount(), row.noAmountStack()));
        }
        // Only a fully valid pool is added. putIfAbsent catches a second valid file with the same
        // id from another namespace, such as a:meat and b:meat, and that error rejects the reload.
        if (valid && candidate.putIfAbsent(id, new CookEffectPools.Pool(id, rows)) != null) {
            report.error(location, "filename", "duplicate Cook pool id across datapack namespaces: " + id);
        }
    }
}
