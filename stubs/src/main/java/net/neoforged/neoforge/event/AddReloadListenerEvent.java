// Stand-in for NeoForge 21.1's AddReloadListenerEvent: collects the data reload listeners mods add.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public class AddReloadListenerEvent extends net.neoforged.bus.api.Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void addListener(PreparableReloadListener listener) { listeners.add(listener); }

    /** For the start: the listeners to feed the data/ JSON. */
    public List<PreparableReloadListener> getListeners() { return listeners; }
}
