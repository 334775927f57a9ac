// Stand-in for Minecraft 1.21.1's LootContext: LootParams plus a random source, as loot modifiers see it.
package net.minecraft.world.level.storage.loot;

import java.util.NoSuchElementException;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;

    private LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public boolean hasParam(LootContextParam<?> param) { return params.hasParam(param); }

    public <T> T getParamOrNull(LootContextParam<T> param) { return params.getParamOrNull(param); }

    public <T> T getParam(LootContextParam<T> param) {
        T value = params.getParamOrNull(param);
        if (value == null) throw new NoSuchElementException(param.toString());
        return value;
    }

    public ServerLevel getLevel() { return params.getLevel(); }
    public RandomSource getRandom() { return random; }

    public static class Builder {
        private final LootParams params;

        public Builder(LootParams params) { this.params = params; }

        /** The sequence id is not used: the context draws from the level's random. */
        public LootContext create(Optional<ResourceLocation> randomSequence) {
            // With no level this falls back to a fresh random, where vanilla's create needs the
            // level.
            return new LootContext(params, params.getLevel() != null ? params.getLevel().getRandom() : RandomSource.create());
        }
    }
}
