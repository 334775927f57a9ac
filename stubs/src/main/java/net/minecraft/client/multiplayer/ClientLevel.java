// Stand-in for Minecraft 1.21.1's ClientLevel: the client's view of the server level; an entity counts as loaded while within the render distance of the client player.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel source;

    public ClientLevel(ServerLevel source) {
        super(source.dimension(), true);
        this.source = source;
    }

    public ServerLevel source() { return source; }

    @Override
    public long getGameTime() { return source.getGameTime(); }

    @Override
    public RegistryAccess registryAccess() { return source.registryAccess(); }

    private static boolean loaded(Entity entity) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return true;
        int range = mc.options.renderDistance;
        int dx = ((int) Math.floor(entity.getX()) >> 4) - ((int) Math.floor(mc.player.getX()) >> 4);
        int dz = ((int) Math.floor(entity.getZ()) >> 4) - ((int) Math.floor(mc.player.getZ()) >> 4);
        return Math.abs(dx) <= range && Math.abs(dz) <= range;
    }

    @Override
    public Entity getEntity(int id) {
        Entity entity = source.getEntity(id);
        return entity != null && loaded(entity) ? entity : null;
    }

    /** The loaded entities, as the client would draw them. */
    public Iterable<Entity> entitiesForRendering() {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : source.getAllEntities()) if (loaded(entity)) out.add(entity);
        return out;
    }
}
