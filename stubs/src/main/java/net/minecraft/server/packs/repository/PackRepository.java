// Stand-in for Minecraft 1.21.1's PackRepository: the selected data packs (the classpath is one pack).
package net.minecraft.server.packs.repository;

import java.util.Collection;
import java.util.List;

public class PackRepository {
    public Collection<String> getSelectedIds() { return List.of("vanilla", "mod_resources"); }
}
