// Stand-in for the Sympathetic Attributes core's per-entity grant store: direct grants by source id (an entity data attachment).
package dev.fatsanfatih.sympatheticattributes.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import dev.fatsanfatih.sympatheticattributes.api.source.DirectAttributeGrant;
import net.minecraft.resources.ResourceLocation;

public final class EntityGrants {
    public static final Codec<EntityGrants> CODEC =
            DirectAttributeGrant.CODEC.listOf().xmap(EntityGrants::new, EntityGrants::list);

    private final Map<ResourceLocation, DirectAttributeGrant> bySource = new LinkedHashMap<>();

    public EntityGrants() {}

    private EntityGrants(List<DirectAttributeGrant> grants) {
        for (DirectAttributeGrant g : grants) bySource.put(g.sourceId(), g);
    }

    public List<DirectAttributeGrant> list() { return new ArrayList<>(bySource.values()); }
    public Collection<DirectAttributeGrant> values() { return bySource.values(); }
    public DirectAttributeGrant get(ResourceLocation source) { return bySource.get(source); }
    public DirectAttributeGrant put(DirectAttributeGrant grant) { return bySource.put(grant.sourceId(), grant); }
    public DirectAttributeGrant remove(ResourceLocation source) { return bySource.remove(source); }
    public boolean isEmpty() { return bySource.isEmpty(); }
}
