// Stand-in for NeoForge 21.1's LootModifierManager: loads the global loot modifiers that data/neoforge/loot_modifiers/global_loot_modifiers.json lists and applies them, in order, to generated loot.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public class LootModifierManager implements PreparableReloadListener {
    private static final ResourceLocation LIST = ResourceLocation.fromNamespaceAndPath("neoforge", "loot_modifiers/global_loot_modifiers.json");
    private static final org.slf4j.Logger LOGGER = LogUtils.getLogger();
    private static volatile List<IGlobalLootModifier> modifiers = List.of();

    /** Each "entries" id names data/<ns>/loot_modifiers/<path>.json, decoded by IGlobalLootModifier.DIRECT_CODEC. */
    @Override
    public void reload(ResourceManager manager) {
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        // This stub reads only one list file and ignores its "replace" flag, where NeoForge merges
        // the lists of every data pack and a "replace": true list drops those below it.
        manager.getResource(LIST).ifPresent(list -> json(list).getAsJsonObject().getAsJsonArray("entries").forEach(entry -> {
            ResourceLocation id = ResourceLocation.parse(entry.getAsString());
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "loot_modifiers/" + id.getPath() + ".json");
            manager.getResource(file).ifPresentOrElse(
                    resource -> IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, json(resource))
                            .resultOrPartial(error -> LOGGER.error("Could not decode loot modifier {}: {}", id, error))
                            .ifPresent(loaded::add),
                    () -> LOGGER.error("Loot modifier {} has no file {}", id, file));
        }));
        modifiers = List.copyOf(loaded);
    }

    /** What the loot system does with a roll's items: each modifier, in list order, gets the loot the previous one returned. */
    public static ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (IGlobalLootModifier modifier : modifiers) generatedLoot = modifier.apply(generatedLoot, context);
        return generatedLoot;
    }

    private static JsonElement json(Resource resource) {
        try (var reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
