/*
 * The mod's common entry point, which NeoForge builds with the mod event bus and container. The
 * constructor hands that bus to each registry holder (attributes, attachments, data components,
 * loot modifiers, command argument types, network payloads) and registers two logical attributes
 * with the Sympathetic Attributes API. It then adds listeners for config loading, attribute
 * modification and common setup, and registers the server and client config specs. Compat
 * providers are bound later, during common setup, and id builds resource locations in the mod's
 * namespace.
 */
package dev.pellavex.sympatheticjobs;

import com.mojang.logging.LogUtils;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.command.JobsCommandArguments;
import dev.pellavex.sympatheticjobs.common.compat.CompatRegistry;
import dev.pellavex.sympatheticjobs.common.config.JobsClientConfig;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.network.JobsNetwork;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttachments;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttributes;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.pellavex.sympatheticjobs.common.registry.JobsLootModifiers;
import dev.pellavex.sympatheticjobs.common.runtime.JobsRuntime;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.attribute.LogicalAttributeCategory;
import dev.fatsanfatih.sympatheticattributes.api.attribute.LogicalAttributeDefinition;
import dev.fatsanfatih.sympatheticattributes.api.attribute.ModifierOpType;
import dev.fatsanfatih.sympatheticattributes.api.attribute.UnitType;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

/**
 * Common entry/runtime glue for the jobs mod.
 */
@Mod(JobId.NAMESPACE)
public class SympatheticJobs {
    public static final String MODID = JobId.NAMESPACE;
    public static final Logger LOGGER = LogUtils.getLogger();

    public SympatheticJobs(IEventBus modEventBus, ModContainer modContainer) {
        JobsAttributes.init(modEventBus);
        // Each definition receives a supplier lambda, so the JobsAttributes fields are read only
        // when the API calls it, not during this registration.
        registerLogicalAttributes();
        JobsAttachments.init(modEventBus);
        JobsDataComponents.init(modEventBus);
        JobsLootModifiers.init(modEventBus);
        JobsCommandArguments.init(modEventBus);
        JobsNetwork.init(modEventBus);

        modEventBus.addListener(JobsRuntime::onConfigLoading);
        modEventBus.addListener(JobsAttributes::onModifyAttributes);
        modEventBus.addListener(this::commonSetup);

        // The SERVER spec holds the world-side settings, and the CLIENT spec is loaded only on a
        // client.
        modContainer.registerConfig(ModConfig.Type.SERVER, JobsServerConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, JobsClientConfig.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Common setup is dispatched in parallel, so binding is deferred with enqueueWork to run
        // afterwards on the main thread.
        event.enqueueWork(CompatRegistry::bindProviders);
    }

    /**
     * Registers the jobs module's logical attributes (backed by its own attributes)
     * with Sympathetic Attributes core.
     */
    private static void registerLogicalAttributes() {
        // Both attributes start at 0.0 and take ADD_VALUE modifiers, so the value is simply the
        // sum of the modifiers applied to it. This one's safe range reaches up to 100.0, while
        // cooldown reduction is capped at 1.0.
        SympatheticAttributesApi.registerLogicalAttribute(LogicalAttributeDefinition.builder(id("jobs_xp_gain"), UnitType.PERCENT_BONUS)
                .category(LogicalAttributeCategory.UTILITY)
                .customBacking(() -> JobsAttributes.JOBS_XP_GAIN)
                .recommendedOp(ModifierOpType.ADD_VALUE)
                .defaultValue(0.0)
                .safeRange(-1.0, 100.0)
                .build());
        SympatheticAttributesApi.registerLogicalAttribute(LogicalAttributeDefinition.builder(id("cooldown_reduction"), UnitType.PERCENT_BONUS)
                .category(LogicalAttributeCategory.UTILITY)
                .customBacking(() -> JobsAttributes.COOLDOWN_REDUCTION)
                .recommendedOp(ModifierOpType.ADD_VALUE)
                .defaultValue(0.0)
                .safeRange(-1.0, 1.0)
                .build());
    }

    /**
     * For example, id("jobs_xp_gain") gives sympatheticjobs:jobs_xp_gain.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
