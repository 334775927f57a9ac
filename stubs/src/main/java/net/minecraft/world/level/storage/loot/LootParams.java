// Stand-in for Minecraft 1.21.1's LootParams: the level, parameter values and luck of one loot roll.
package net.minecraft.world.level.storage.loot;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    /**
     * dynamicDrops is ignored here, while Minecraft's LootParams keeps it for dynamic drops.
     */
    public LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, Map<ResourceLocation, ?> dynamicDrops, float luck) {
        this.level = level;
        this.params = Map.copyOf(params);
        this.luck = luck;
    }

    public ServerLevel getLevel() { return level; }
    public boolean hasParam(LootContextParam<?> param) { return params.containsKey(param); }

    @SuppressWarnings("unchecked")
    public <T> T getParamOrNull(LootContextParam<T> param) { return (T) params.get(param); }
}
