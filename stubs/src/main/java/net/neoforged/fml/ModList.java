// Stand-in for NeoForge 21.1's ModList: answers which mod ids are installed (the start sets the list).
package net.neoforged.fml;

import java.util.Collection;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private volatile Set<String> loaded = Set.of("minecraft", "neoforge", "sympatheticjobs", "sympathetic_attributes");

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** For the start: replaces the installed mod ids. */
    public void setLoadedMods(Collection<String> modIds) { loaded = Set.copyOf(modIds); }
}
