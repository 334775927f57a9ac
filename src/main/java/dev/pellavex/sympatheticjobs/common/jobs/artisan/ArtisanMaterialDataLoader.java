/*
 * Loads the optional artisan_materials JSON table on every data reload and turns it into an
 * immutable snapshot of tier and exact-item XP overrides. Files in the directory are decoded by
 * the Definition codec, limited to one table, and validated entry by entry into a Snapshot. The
 * snapshot is swapped into ACTIVE only when the whole reload produced no errors. Otherwise the
 * previous snapshot stays and the report still records why. tier and exact read ACTIVE on every
 * call, and a clean reload with no table installs the empty snapshot, clearing all overrides.
 */
package dev.pellavex.sympatheticjobs.common.jobs.artisan;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.pellavex.sympatheticjobs.SympatheticJobs;
import dev.pellavex.sympatheticjobs.common.config.JobsValidationReport;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/** Optional tier/item overrides layered over the built-in vanilla material table. */
@EventBusSubscriber(modid = "sympatheticjobs")
public final class ArtisanMaterialDataLoader extends SimpleJsonResourceReloadListener {
    /**
     * The listener keys each JSON file by its path under this directory, without the extension, in
     * any namespace.
     */
    private static final String DIRECTORY = "sympatheticjobs/xp";
    private static final Set<String> TIERS = Set.of(
            "wood", "stone", "copper", "iron", "gold", "silver", "diamond", "netherite");
    private static final int MAX_EXACT_ITEMS = 4096;
    private static final int MAX_ITEM_ID_LENGTH = 256;
    /**
     * Blank keys and keys longer than 256 characters fail decoding before validation runs.
     */
    private static final Codec<String> BOUNDED_KEY_CODEC = Codec.STRING.validate(key ->
            key.isBlank() || key.length() > MAX_ITEM_ID_LENGTH
                    ? DataResult.error(() -> "material key must contain 1..256 characters") : DataResult.success(key));

    /**
     * Caps the number of entries at decode time, so an oversized table is rejected as a codec
     * error.
     */
    private static Codec<Map<String, Double>> boundedMap(int maximum, String name) {
        return Codec.unboundedMap(BOUNDED_KEY_CODEC, Codec.DOUBLE).validate(values -> values.size() <= maximum
                ? DataResult.success(values) : DataResult.error(() -> "more than " + maximum + " " + name));
    }

    private record Definition(Map<String, Double> tiers, Map<String, Double> items) {
        /**
         * Both fields are optional and default to empty maps, so a table may override only tiers
         * or only items.
         */
        private static final Codec<Definition> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                boundedMap(TIERS.size(), "material tiers").optionalFieldOf("tiers", Map.of()).forGetter(Definition::tiers),
                boundedMap(MAX_EXACT_ITEMS, "exact material items").optionalFieldOf("items", Map.of()).forGetter(Definition::items)
        ).apply(inst, Definition::new));
    }

    private record Snapshot(Map<String, Double> tiers, Map<ResourceLocation, Double> items) {
        private static final Snapshot EMPTY = new Snapshot(Map.of(), Map.of());
    }

    /**
     * Readers always see one complete snapshot, because a reload replaces the reference in a
     * single set.
     */
    private static final AtomicReference<Snapshot> ACTIVE = new AtomicReference<>(Snapshot.EMPTY);
    private static final AtomicReference<JobsValidationReport> LAST_REPORT = new AtomicReference<>(new JobsValidationReport());

    public ArtisanMaterialDataLoader() { super(new Gson(), DIRECTORY); }

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) { event.addListener(new ArtisanMaterialDataLoader()); }

    /**
     * The fallback is returned whenever the tier has no override, so callers pass the built-in
     * value.
     */
    public static double tier(String name, double fallback) { return ACTIVE.get().tiers().getOrDefault(name, fallback); }

    public static OptionalDouble exact(ResourceLocation item) {
        Double value = ACTIVE.get().items().get(item);
        return value == null ? OptionalDouble.empty() : OptionalDouble.of(value);
    }

    public static JobsValidationReport lastReport() { return LAST_REPORT.get(); }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        JobsValidationReport report = new JobsValidationReport();
        // Single-element arrays let the lambda below record the first accepted table.
        Definition[] parsed = new Definition[1];
        String[] parsedFrom = new String[1];
        for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
            // Any other file name counts as an error, and any error blocks the whole reload.
            if (!entry.getKey().getPath().equals("artisan_materials")) {
                report.error(entry.getKey().toString(), "filename", "the only supported XP table here is artisan_materials.json");
                continue;
            }
            // resultOrPartial reports decode messages as errors, so even a partially decoded table
            // causes the reload to be rejected.
            Definition.CODEC.parse(JsonOps.INSTANCE, entry.getValue())
                    .resultOrPartial(message -> report.error(entry.getKey().toString(), "codec", message))
                    .ifPresent(value -> {
                        // A second table in another namespace is an error rather than a merge,
                        // which keeps the first table's source in the message.
                        if (parsed[0] != null) {
                            report.error(entry.getKey().toString(), "filename",
                                    "duplicate artisan_materials table; already supplied by " + parsedFrom[0]);
                        } else {
                            parsed[0] = value;
                            parsedFrom[0] = entry.getKey().toString();
                        }
                    });
        }
        // The table is validated only if one was found. With none, the candidate is the empty
        // snapshot.
        Snapshot candidate = parsed[0] == null ? Snapshot.EMPTY : validate(parsed[0], report);
        report.log();
        LAST_REPORT.set(report);
        // One bad entry anywhere rejects the whole table. Nothing is applied piecemeal.
        if (report.hasErrors()) {
            SympatheticJobs.LOGGER.error("Rejected Artisan material-XP reload; the previous snapshot remains active");
            return;
        }
        ACTIVE.set(candidate);
        SympatheticJobs.LOGGER.info("Loaded {} exact Artisan material-XP override(s)", candidate.items().size());
    }

    private static Snapshot validate(Definition definition, JobsValidationReport report) {
        Map<String, Double> tiers = new HashMap<>();
        Map<ResourceLocation, Double> items = new HashMap<>();
        if (definition.tiers().size() > TIERS.size()) report.error("artisan_materials", "tiers", "too many tier entries");
        for (Map.Entry<String, Double> entry : definition.tiers().entrySet()) {
            // Only the eight names in TIERS are accepted, and each bad entry is reported
            // separately.
            if (!TIERS.contains(entry.getKey())) {
                report.error("artisan_materials", "tiers." + entry.getKey(), "unknown material tier");
            } else if (!validXp(entry.getValue())) {
                report.error("artisan_materials", "tiers." + entry.getKey(), "XP must be finite and between 0 and 1000000");
            } else {
                tiers.put(entry.getKey(), entry.getValue());
            }
        }
        if (definition.items().size() > MAX_EXACT_ITEMS) report.error("artisan_materials", "items", "more than " + MAX_EXACT_ITEMS + " exact item entries");
        for (Map.Entry<String, Double> entry : definition.items().entrySet()) {
            ResourceLocation id = ResourceLocation.tryParse(entry.getKey());
            if (id == null) {
                report.error("artisan_materials", "items." + entry.getKey(), "invalid item id");
            } else if (!validXp(entry.getValue())) {
                report.error("artisan_materials", "items." + entry.getKey(), "XP must be finite and between 0 and 1000000");
            } else if ((id.getNamespace().equals("minecraft") || ModList.get().isLoaded(id.getNamespace()))
                    && !BuiltInRegistries.ITEM.containsKey(id)) {
                report.error("artisan_materials", "items." + entry.getKey(), "unknown item id");
            } else {
                items.put(id, entry.getValue());
            }
        }
        // Map.copyOf makes both maps immutable before the snapshot is published.
        return new Snapshot(Map.copyOf(tiers), Map.copyOf(items));
    }

    /**
     * Both bounds are inclusive, so 0 is accepted. Lookups in ArtisanMaterials treat 0 as no
     * override.
     */
    private static boolean validXp(double value) { return Double.isFinite(value) && value >= 0.0D && value <= 1_000_000.0D; }
}
