/*
 * Loads data-pack overrides for the eight Artisan pools and publishes them as one immutable
 * snapshot that ArtisanPools.Category reads through resolve. On each reload, apply takes every
 * JSON file, checks its id against IDS, decodes it with the FilePool codec and hands it to
 * validateAndAdd, which converts the rows and adds the pool to a candidate map. Every problem goes
 * into a fresh JobsValidationReport, which is logged and stored in LAST_REPORT. Only a reload with
 * no errors replaces ACTIVE; otherwise the earlier overrides stay in effect.
 */
package dev.pellavex.sympatheticjobs.common.jobs.artisan;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.pellavex.sympatheticjobs.SympatheticJobs;
import dev.pellavex.sympatheticjobs.common.config.JobsValidationReport;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.item.ActivationLocation;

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

/**
 * One overridable JSON file per pool id under data/&lt;namespace&gt;/sympatheticjobs/pools/artisan. A reload with
 * any validation error is rejected and the previous pools stay active.
 */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class ArtisanPoolDataLoader extends SimpleJsonResourceReloadListener {
    /**
     * The superclass lists JSON files under data/<namespace>/ this directory and keys each by
     * namespace plus the path without the directory and the .json suffix, so good_melee.json
     * arrives with path good_melee. A file in a subfolder keeps the folder in its path and fails
     * the IDS check.
     */
    private static final String DIRECTORY = "sympatheticjobs/pools/artisan";
    /**
     * These match the ids in ArtisanPools.Category. Any other file name is an error, and one error
     * rejects the whole reload.
     */
    private static final Set<String> IDS = Set.of("bad_melee", "bad_tool", "bad_armor", "bad_projectile",
                                                  "good_melee", "good_tool", "good_armor", "good_projectile");
    /**
     * Holds only the overrides from the last accepted reload, not all eight pools. It starts
     * empty, so until a reload succeeds every resolve call returns its fallback.
     */
    private static final AtomicReference<Map<String, ArtisanPools.Pool>> ACTIVE = new AtomicReference<>(Map.of());
    /**
     * Keeps the report of the latest reload attempt, including a rejected one, so lastReport can
     * show why the active pools did not change.
     */
    private static final AtomicReference<JobsValidationReport> LAST_REPORT =
            new AtomicReference<>(new JobsValidationReport());

    /**
     * JSON shape of one row. All four fields are required, and attribute must be a namespaced id.
     */
    private record FileRow(int chance, ResourceLocation attribute, double amount,
                           ActivationLocation activation) {
        private static final Codec<FileRow> CODEC =
                RecordCodecBuilder.create(inst -> inst.group(
                        Codec.INT.fieldOf("chance").forGetter(FileRow::chance),
                        ResourceLocation.CODEC.fieldOf("attribute").forGetter(FileRow::attribute),
                        Codec.DOUBLE.fieldOf("amount").forGetter(FileRow::amount),
                        ActivationLocation.CODEC.fieldOf("activation").forGetter(FileRow::activation))
                        .apply(inst, FileRow::new));
    }
    /**
     * The codec caps rows at 64 entries. A longer list fails to decode, and that error rejects the
     * reload.
     */
    private record FilePool(List<FileRow> rows) {
        private static final Codec<FilePool> CODEC =
                RecordCodecBuilder.create(inst -> inst.group(
                        FileRow.CODEC.sizeLimitedListOf(64).fieldOf("rows").forGetter(FilePool::rows))
                        .apply(inst, FilePool::new));
    }

    public ArtisanPoolDataLoader() { super(new Gson(), DIRECTORY); }

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        // A new listener is created on each event. Results live in the static references, so every
        // instance publishes to the same snapshot.
        event.addListener(new ArtisanPoolDataLoader());
    }

    /**
     * Reads the current snapshot once per call. For example, resolve("bad_tool", BAD_TOOL) with no
     * bad_tool file active returns BAD_TOOL.
     */
    public static ArtisanPools.Pool resolve(String id, ArtisanPools.Pool fallback) {
        return ACTIVE.get().getOrDefault(id, fallback);
    }

    public static JobsValidationReport lastReport() { return LAST_REPORT.get(); }

    @Override protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                                   ProfilerFiller profiler) {
        // Each reload builds its own report and candidate map, and ACTIVE is not touched until
        // every file has been checked.
        JobsValidationReport report = new JobsValidationReport();
        Map<String, ArtisanPools.Pool> candidate = new HashMap<>();
        for (var entry : files.entrySet()) {
            String id = entry.getKey().getPath();
            String file = entry.getKey().toString();
            if (!IDS.contains(id)) {
                report.error(file, "filename", "unknown Artisan pool id: " + id);
                continue;
            }
            // resultOrPartial records the decode error and may still pass on a partial value,
            // which can then reach the candidate map. The recorded error still rejects the reload.
            FilePool.CODEC.parse(JsonOps.INSTANCE, entry.getValue())
                    .resultOrPartial(message -> report.error(file, "codec", message))
                    .ifPresent(pool -> validateAndAdd(id, pool, candidate, report, file));
        }
        report.log();
        LAST_REPORT.set(report);
        // A single error anywhere discards the whole candidate, so a data pack is never half
        // applied.
        if (report.hasErrors()) {
            SympatheticJobs.LOGGER.error("Rejected Artisan pool reload; the previous pool snapshot remains active");
            return;
        }
        // The single set swaps in an immutable copy, so readers see either all of the old
        // overrides or all of the new ones.
        ACTIVE.set(Map.copyOf(candidate));
        // The count covers overrides only; pools without a file keep their built-in version.
        SympatheticJobs.LOGGER.info("Loaded {} Artisan pool override(s)", candidate.size());
    }

    /**
     * All rows are checked before returning, so one reload reports every bad row. A pool is added
     * only if all of its rows pass.
     */
    private static void validateAndAdd(String id, FilePool filePool, Map<String, ArtisanPools.Pool> candidate,
                                       JobsValidationReport report, String file) {
        if (filePool.rows().isEmpty()) {
            report.error(file, "rows", "an Artisan pool must contain at least one row");
            return;
        }
        boolean valid = true;
        Set<String> rowIds = new HashSet<>();
        List<ArtisanPools.Row> rows = new ArrayList<>(filePool.rows().size());
        for (int index = 0; index < filePool.rows().size(); index++) {
            FileRow row = filePool.rows().get(index);
            String where = "rows[" + index + "]";
            if (row.chance() < 0 || row.chance() > 100) {
                report.error(file, where + ".chance", "independent chance must be between 0 and 100; found "
                        + row.chance());
                valid = false;
            }
            // Rejects NaN, infinities and magnitudes above 1,000,000; for example, -2,000,000
            // fails.
            if (!Double.isFinite(row.amount()) || Math.abs(row.amount()) > 1_000_000.0D) {
                report.error(file, where + ".amount", "amount must be finite and bounded");
                valid = false;
            }
            // The attribute lookup runs only once the attributes API is ready. Before that, any id
            // passes this step.
            if (SympatheticAttributesApi.isReady()
                    && !SympatheticAttributesApi.attributes().contains(row.attribute())) {
                report.error(file, where + ".attribute", "unknown logical attribute: " + row.attribute());
                valid = false;
            }
            ArtisanPools.Row converted = new ArtisanPools.Row(row.chance(), row.attribute().getNamespace(),
                    row.attribute().getPath(), row.amount(), row.activation());
            // rowId leaves out the namespace and rounds to thousandths. So a:reach and b:reach at
            // 0.15 with the same activation collide, and so do amounts 0.1501 and 0.1504, which
            // both round to 150.
            if (!rowIds.add(converted.rowId())) {
                report.error(file, where, "duplicate stable row id: " + converted.rowId());
                valid = false;
            }
            rows.add(converted);
        }
        // The good flag comes from the id prefix. putIfAbsent catches two files with the same path
        // in different namespaces, such as a:good_melee and b:good_melee, and the second one
        // reaching here raises the error.
        if (valid && candidate.putIfAbsent(id, new ArtisanPools.Pool(id, id.startsWith("good_"), rows)) != null) {
            report.error(file, "filename", "duplicate Artisan pool id across datapack namespaces: " + id);
        }
    }
}
