/*
 * Reloads per-job JSON files from the `sympatheticjobs/jobs` data directory on each datapack
 * reload. Each file name is mapped to a `JobId`, decoded with `JobDefinition.CODEC`, and checked
 * by `JobsDataValidator`, with all problems collected in a fresh report. The report is always
 * published. The new snapshot replaces the active one only when the report has no errors. Both
 * live in `AtomicReference`s, so readers see either the old or the new complete object.
 */
package dev.pellavex.sympatheticjobs.common.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.pellavex.sympatheticjobs.SympatheticJobs;
import dev.pellavex.sympatheticjobs.api.JobId;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * Reload listener for per-job datapack definitions. A reload with any validation error is rejected
 * and the previous snapshot stays active.
 */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class JobsDataLoader extends SimpleJsonResourceReloadListener {
    private static final String DIRECTORY = "sympatheticjobs/jobs";
    private static final Gson GSON = new Gson();
    /**
     * Starts as `EMPTY`, so lookups before the first successful reload find no definitions.
     */
    private static final AtomicReference<JobsDataSnapshot> ACTIVE = new AtomicReference<>(JobsDataSnapshot.EMPTY);
    private static final AtomicReference<JobsValidationReport> LAST_REPORT = new AtomicReference<>(new JobsValidationReport());

    public JobsDataLoader() {
        // The listener reads JSON from `DIRECTORY` with a plain `Gson` instance. Each resulting
        // map key omits that directory and the `.json` extension.
        super(GSON, DIRECTORY);
    }

    public static JobsDataSnapshot active() {
        return ACTIVE.get();
    }

    public static JobsValidationReport lastReport() {
        return LAST_REPORT.get();
    }

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(new JobsDataLoader());
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Creates a new report and map on every reload, so errors from an earlier reload never
        // carry over.
        JobsValidationReport report = new JobsValidationReport();
        Map<JobId, JobDefinition> parsed = new EnumMap<>(JobId.class);

        for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
            ResourceLocation id = entry.getKey();
            String file = id.toString();
            // The path is the file name without extension: `miner.json` gives "miner". A file in a
            // subfolder gives a path such as "sub/miner", which matches no job.
            JobId job = JobId.byId(id.getPath()).orElse(null);
            if (job == null) {
                report.error(file, "filename", "not one of the twelve job ids; expected one of " + jobIdList());
                continue;
            }
            // `resultOrPartial` records every codec error in the report. A partial result still
            // goes on to validation, but the recorded error alone causes the reload to be
            // rejected.
            JobDefinition.CODEC.parse(JsonOps.INSTANCE, entry.getValue())
                    .resultOrPartial(message -> report.error(file, "codec", message))
                    .ifPresent(definition -> {
                        // `putIfAbsent` runs only when validation succeeds. If `a:miner` and
                        // `b:miner` are both valid, the one iterated first is kept. The other adds
                        // an error, so the whole reload is rejected.
                        if (JobsDataValidator.validate(job, definition, file, report)
                                && parsed.putIfAbsent(job, definition) != null) {
                            report.error(file, "filename", "duplicate definition for job " + job.id() + " across datapack namespaces");
                        }
                    });
        }

        // Logging and storing the report before the error check lets a rejected reload still show
        // its diagnostics through `lastReport`.
        report.log();
        LAST_REPORT.set(report);
        if (report.hasErrors()) {
            SympatheticJobs.LOGGER.error("Rejected Sympathetic Jobs data reload; the previous snapshot remains active");
            return;
        }
        // `parsed` may cover only some jobs. Jobs without a file get no definition in the new
        // snapshot, even if the previous snapshot had one.
        ACTIVE.set(new JobsDataSnapshot(parsed));
        SympatheticJobs.LOGGER.info("Loaded job overrides for {} of {} jobs", parsed.size(), JobId.ALL.length);
    }

    /**
     * Returns the job ids in `JobId.ALL` order, separated by ", ".
     */
    private static String jobIdList() {
        StringBuilder sb = new StringBuilder();
        for (JobId job : JobId.ALL) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(job.id());
        }
        return sb.toString();
    }
}
