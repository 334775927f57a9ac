package dev.pellavex.sympatheticjobs;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.client.ClientFriendMarkers;
import dev.pellavex.sympatheticjobs.client.ClientJobsState;
import dev.pellavex.sympatheticjobs.client.JobsClientEvents;
import dev.pellavex.sympatheticjobs.common.network.ClientPayloadHooks;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client-only boot glue for the jobs mod. Registers the config screen and wires
 * the jobs network payloads into their client-side handlers/state stores, then the
 * mod-bus client listeners ({@link JobsClientEvents}) that register key mappings
 * and GUI layers. {@code dist = Dist.CLIENT} is what keeps this class off a dedicated server.
 */
@Mod(value = JobId.NAMESPACE, dist = Dist.CLIENT)
public class SympatheticJobsClient {

    /**
     * Runs only on the client. Assigning the payload hooks here keeps client classes out of the
     * common network code.
     */
    public SympatheticJobsClient(IEventBus modEventBus, ModContainer container) {
        // Uses NeoForge's generic config screen, built from the configs registered in the common
        // entry class.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        ClientPayloadHooks.onRuntimeStatus = ClientJobsState::acceptRuntimeStatus;
        ClientPayloadHooks.onStateSync = ClientJobsState::acceptStateSync;
        ClientPayloadHooks.onCooldownSync = ClientJobsState::acceptCooldownSync;
        ClientPayloadHooks.onOpenSelection = ClientJobsState::acceptOpenSelection;
        ClientPayloadHooks.onFriendMarkers = ClientFriendMarkers::accept;
        // mod-bus listeners that the client needs for this mod.
        modEventBus.addListener(JobsClientEvents.ModBus::onRegisterKeyMappings);
        // Key mappings and GUI layers are registered through mod-bus events, so both listeners
        // must be added during construction.
        modEventBus.addListener(JobsClientEvents.ModBus::onRegisterGuiLayers);
    }
}
