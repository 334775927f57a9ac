// The start (host part of the stand-in): loads the mod into a stand-in single-player game as NeoForge does, then reads console lines.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import dev.fatsanfatih.sympatheticattributes.core.SympatheticAttributesCore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Steps: {@link #loadMod()} (buses, mod classes, registries, payloads, configs, setup, keys, layers),
 * {@link #startServer()} (server, commands, data, tags), {@link #join(String)} (one player and its client),
 * then {@link #run(String)} per console line and {@link #stop()}.
 */
public final class Launcher {
    public static final String MOD_ID = "sympatheticjobs";

    public final Path runDir;
    /**
     * The marker type limits this bus to events implementing IModBusEvent, such as RegisterEvent
     * and FMLCommonSetupEvent; game events go to NeoForge.EVENT_BUS.
     */
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final ModContainer container = new ModContainer(MOD_ID);
    public final List<Object> mods = new ArrayList<>();
    /**
     * Null until startServer and join run, so run, tick and stop need both steps done first.
     */
    public MinecraftServer server;
    public Commands commands;
    public ServerPlayer player;
    /**
     * Replaced on each reloadData with the listeners that AddReloadListenerEvent collected.
     */
    public List<PreparableReloadListener> reloadListeners = List.of();

    public Launcher(Path runDir) {
        this.runDir = runDir;
    }

    /**
     * The first argument is the run folder (default "run") and the second the player name (default
     * "Dev"); the four steps must run in this order, since each uses what the one before set.
     */
    public static void main(String[] args) throws IOException {
        Launcher launcher = new Launcher(Path.of(args.length > 0 ? args[0] : "run"));
        launcher.loadMod();
        launcher.startServer();
        launcher.join(args.length > 1 ? args[1] : "Dev");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop also ends at end of input, so piping a file of lines runs them and still
        // reaches stop().
        for (String line; (line = in.readLine()) != null; ) {
            // Blank lines are skipped, others are echoed with "> " and passed on trimmed, so "
            // tick 5 " becomes "tick 5".
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            if (line.trim().equals("stop")) break;
            launcher.run(line.trim());
        }
        launcher.stop();
    }

    /** Steps 1 to 3: the buses, the mod's classes, then the mod-bus events in the loader's order. */
    public void loadMod() {
        BuiltInRegistries.bootstrap();
        // The Sympathetic Attributes core, which this mod depends on, loads first.
        SympatheticAttributesCore.init(modBus);
        List<Class<?>> classes = modClasses();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            // Only @Mod classes whose value equals MOD_ID are constructed; their constructors run
            // before any RegisterEvent, which is when DeferredRegisters can still add entries and
            // hook the bus.
            if (mod != null && mod.value().equals(MOD_ID)) mods.add(construct(type));
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // Only subscribers whose value lists Dist.CLIENT are registered, matching the
            // Dist.CLIENT that construct hands to the mod; a subscriber for DEDICATED_SERVER alone
            // is skipped.
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) continue;
            (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        }
        // The events go over a copy taken beforehand, so the list the loop walks does not change
        // while listeners run.
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        // One RegisterEvent per registry; each DeferredRegister's onRegister ignores events for
        // other registry keys and binds its holders on the matching one.
        for (Registry<?> registry : registries) modBus.post(new RegisterEvent(registry.key(), registry));
        // Runs after registration so attributes the mod registered already exist as holders.
        modifyAttributes();
        modBus.post(new RegisterPayloadHandlersEvent());
        // Every config the mod registered on the container is read from its file before its
        // Loading event, so listeners see the file's values.
        for (ModConfig config : container.getConfigs()) {
            config.getSpec().load(configFile(config.getType()));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        // post returns the same event, so the work listeners enqueued runs here, after all of them
        // have run.
        FMLCommonSetupEvent setup = modBus.post(new FMLCommonSetupEvent());
        setup.runEnqueuedWork();
        // The client-side registration events come last, after common setup.
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterGuiLayersEvent());
    }

    /** Step 4: the integrated server with its overworld, commands, data and tags. */
    public void startServer() {
        // The world lives under the run folder, for example run/world.
        server = new MinecraftServer(runDir.resolve("world"));
        // NeoForge (re)loads the SERVER configs as each server starts, so a changed file counts after a restart.
        for (ModConfig config : container.getConfigs()) {
            if (config.getType() != ModConfig.Type.SERVER) continue;
            config.getSpec().load(configFile(config.getType()));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        // Damage types and enchantments must exist before reloadData binds their tags, which it
        // does on the server's registries.
        loadDataRegistries(ClasspathResourceManager.fromClasspath("data"));
        server.loadAll();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        // The same reloadData serves later reloads from the server and runs once now, so tags and
        // reload listeners are ready before a player joins.
        server.setReloadAction(this::reloadData);
        reloadData();
    }

    /** Step 5: one player joins, with its client connected through the payload loopback. */
    public ServerPlayer join(String name) {
        // A name-based UUID of "OfflinePlayer:" plus the name, as vanilla offline mode makes, so
        // the same name gets the same UUID every run.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name), ClientInformation.createDefault());
        Minecraft client = Minecraft.getInstance();
        // The client connects first so client.player exists when the payload loopback links it to
        // the server player.
        client.connect(player);
        NetworkRegistry.connect(player, client.player);
        // The player is placed in the world before the logged-in event, so listeners find it in
        // the player list.
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Step 6: one console line. */
    public void run(String line) {
        // main trims the line, so words[0] is the command word.
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                // With no count one tick runs; "tick 20" runs twenty server and client ticks, and
                // a non-number throws NumberFormatException, caught below.
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "key" -> {
                    // A missing name throws ArrayIndexOutOfBoundsException, which the catch below
                    // reports.
                    if (!Minecraft.getInstance().pressKey(words[1])) System.out.println("Unknown key mapping " + words[1]);
                }
                case "click" -> Minecraft.getInstance().click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                case "screen" -> Minecraft.getInstance().saveScreenshot(Path.of(words[1]));
                // As the mod list's config button: the screen the mod registered, over the open one.
                case "config" -> Minecraft.getInstance().setScreen(container.getExtensionPoint(IConfigScreenFactory.class)
                        .orElseThrow(() -> new IllegalStateException("the mod registered no config screen"))
                        .createScreen(container, Minecraft.getInstance().screen));
                default -> {
                    // Slash commands run as the player at permission level 4, so operator commands
                    // work.
                    if (line.startsWith("/")) commands.performPrefixedCommand(CommandSourceStack.forPlayer(player, 4), line);
                    else System.out.println("Lines: /command, tick N, key NAME, click X Y, screen FILE.png, config, stop");
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("Could not run '" + line + "': " + e);
        }
    }

    /** N server ticks (with the entities, the player among them) and N client ticks. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            // The server always ticks before the client in each round, so payloads a server tick
            // sends can reach the client within the same round.
            server.tickServer(() -> true);
            Minecraft.getInstance().tick();
        }
    }

    /** Stops the server as the game does: stopping, the players leave and are saved, the world is saved, stopped. */
    public void stop() {
        // The order follows the game's shutdown: stopping event, then each player logs out and is
        // removed, then the loopback and client close, then the save and the stopped event.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer leaving : server.getPlayerList().getPlayers()) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(leaving));
            server.getPlayerList().remove(leaving);
        }
        NetworkRegistry.disconnect();
        Minecraft.getInstance().disconnect();
        server.saveAll();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /** The tags are bound, the AddReloadListenerEvent listeners get the data/ JSON, then the tags are announced. */
    public void reloadData() {
        // A new resource manager on each call, so files changed on the classpath folder are read
        // again on a reload.
        ClasspathResourceManager data = ClasspathResourceManager.fromClasspath("data");
        // The tags load first, as the game's tag loader does, so the other listeners can read them.
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) bindTags(registry, data);
        // Damage types and enchantments live in the server's registries rather than
        // BuiltInRegistries, so their tags are bound here separately.
        bindTags(server.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE), data);
        bindTags(server.registryAccess().registryOrThrow(Registries.ENCHANTMENT), data);
        // The listeners are gathered anew on each reload, then each gets the same data.
        reloadListeners = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners();
        for (PreparableReloadListener listener : reloadListeners) listener.reload(data);
        // Global loot modifiers load after the other listeners, and TagsUpdatedEvent comes last so
        // its listeners see every tag bound.
        new net.neoforged.neoforge.common.loot.LootModifierManager().reload(data);
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
    }

    /**
     * SERVER gives serverconfig/sympatheticjobs-server.toml; any other type goes under config, for
     * example COMMON gives config/sympatheticjobs-common.toml.
     */
    public Path configFile(ModConfig.Type type) {
        return type == ModConfig.Type.SERVER
                ? runDir.resolve("serverconfig").resolve(MOD_ID + "-server.toml")
                : runDir.resolve("config").resolve(MOD_ID + "-" + type.name().toLowerCase() + ".toml");
    }

    /** The mod's entity types get the attributes that EntityAttributeModificationEvent adds to them. */
    private void modifyAttributes() {
        // Each type starts with its current attributes; afterwards only the ones the event added
        // are put back, and the hasAttribute check skips those already there.
        Map<EntityType<? extends LivingEntity>, List<Holder<Attribute>>> map = new LinkedHashMap<>();
        for (EntityType<? extends LivingEntity> type : DefaultAttributes.getTypes()) {
            map.put(type, new ArrayList<>(DefaultAttributes.getSupplier(type).attributes()));
        }
        modBus.post(new EntityAttributeModificationEvent(map));
        map.forEach((type, attributes) -> attributes.forEach(attribute -> {
            if (!DefaultAttributes.getSupplier(type).hasAttribute(attribute)) DefaultAttributes.getSupplier(type).add(attribute);
        }));
    }

    private void loadDataRegistries(ClasspathResourceManager data) {
        // A damage type file that the codec cannot parse is skipped without a message;
        // data/ns/damage_type/a/b.json registers as ns:a/b.
        data.listResources("damage_type", id -> id.getPath().endsWith(".json")).forEach((file, resource) ->
                DamageType.CODEC.parse(com.mojang.serialization.JsonOps.INSTANCE, json(resource)).result().ifPresent(type ->
                        server.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                                .register(ResourceKey.create(Registries.DAMAGE_TYPE, strip(file, "damage_type")), type)));
        data.listResources("enchantment", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            // Only max_level, supported_items and exclusive_set are read; a missing max_level
            // throws NullPointerException.
            JsonObject json = json(resource).getAsJsonObject();
            server.registryAccess().registryOrThrow(Registries.ENCHANTMENT).register(
                    ResourceKey.create(Registries.ENCHANTMENT, strip(file, "enchantment")),
                    new Enchantment(json.get("max_level").getAsInt(),
                            tagOrNull(Registries.ITEM, json.get("supported_items")),
                            tagOrNull(Registries.ENCHANTMENT, json.get("exclusive_set"))));
        });
    }

    /**
     * "#minecraft:swords" gives the tag minecraft:swords; an absent value or a plain id without
     * "#" gives null.
     */
    private static <T> TagKey<T> tagOrNull(ResourceKey<? extends Registry<T>> registry, JsonElement value) {
        return value == null || !value.getAsString().startsWith("#") ? null
                : TagKey.create(registry, ResourceLocation.parse(value.getAsString().substring(1)));
    }

    /** Reads data/&lt;ns&gt;/tags/&lt;registry path&gt;/**.json, resolving #tag references, and binds the result. */
    private static <T> void bindTags(Registry<T> registry, ClasspathResourceManager data) {
        // For the registry minecraft:item this is "tags/item", so data/ns/tags/item/tools.json
        // defines ns:tools.
        String dir = "tags/" + registry.key().location().getPath();
        Map<ResourceLocation, List<JsonElement>> raw = new HashMap<>();
        data.listResources(dir, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            JsonObject json = json(resource).getAsJsonObject();
            List<JsonElement> values = raw.computeIfAbsent(strip(file, dir), id -> new ArrayList<>());
            // "replace": true drops the values gathered so far for that tag id, and the file's
            // values are added after.
            if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
            json.getAsJsonArray("values").forEach(values::add);
        });
        Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();
        // Each top-level tag starts a fresh visiting set; results land in tags, so a tag reached
        // twice is resolved once.
        for (ResourceLocation id : raw.keySet()) resolve(registry, id, raw, tags, new LinkedHashSet<>());
        registry.bindTags(tags);
    }

    private static <T> List<Holder<T>> resolve(Registry<T> registry, ResourceLocation id, Map<ResourceLocation, List<JsonElement>> raw,
                                               Map<TagKey<T>, List<Holder<T>>> tags, Set<ResourceLocation> visiting) {
        TagKey<T> key = TagKey.create(registry.key(), id);
        // An already resolved tag returns from tags before the cycle check, so a tag that two tags
        // both include is not taken for a cycle.
        if (tags.containsKey(key)) return tags.get(key);
        // visiting holds the chain being resolved; a chain that reaches an id again, such as a
        // including b including a, throws.
        if (!visiting.add(id)) throw new IllegalStateException("Tag " + id + " includes itself");
        Set<Holder<T>> holders = new LinkedHashSet<>();
        for (JsonElement value : raw.getOrDefault(id, List.of())) {
            // Entries are required unless written as an object with "required": false; an optional
            // missing entry is skipped.
            boolean required = !value.isJsonObject() || !value.getAsJsonObject().has("required")
                    || value.getAsJsonObject().get("required").getAsBoolean();
            String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (entry.startsWith("#")) {
                ResourceLocation inner = ResourceLocation.parse(entry.substring(1));
                // A nested tag counts only if some file defines it; otherwise a required reference
                // throws.
                if (raw.containsKey(inner)) holders.addAll(resolve(registry, inner, raw, tags, visiting));
                else if (required) throw new IllegalStateException("Tag " + id + " names the missing tag " + inner);
            } else {
                var holder = registry.getHolder(ResourceLocation.parse(entry));
                if (holder.isPresent()) holders.add(holder.get());
                else if (required) throw new IllegalStateException("Tag " + id + " names " + entry + ", which " + registry.key().location() + " lacks");
            }
        }
        // The set drops duplicates and keeps first-seen order; the stored list cannot be changed.
        List<Holder<T>> list = List.copyOf(holders);
        tags.put(key, list);
        return list;
    }

    private static ResourceLocation strip(ResourceLocation file, String dir) {
        String path = file.getPath();
        // The +1 skips the slash after dir; "damage_type/a/b.json" with dir "damage_type" gives
        // "a/b".
        return ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path.substring(dir.length() + 1, path.length() - ".json".length()));
    }

    private static JsonElement json(Resource resource) {
        try (var reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            // Wrapped unchecked so json can be called inside the forEach lambdas.
            throw new UncheckedIOException(e);
        }
    }

    /** Constructs a @Mod class with the arguments its constructor asks for, as the loader does. */
    private Object construct(Class<?> type) {
        try {
            // The first declared constructor is used; its parameters get the mod bus, the
            // container or Dist.CLIENT by type, and any other parameter gets null.
            Constructor<?> constructor = type.getDeclaredConstructors()[0];
            Object[] args = Arrays.stream(constructor.getParameterTypes()).map(parameter ->
                    parameter == IEventBus.class ? modBus : parameter == ModContainer.class ? container : parameter == Dist.class ? Dist.CLIENT : null).toArray();
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + type.getName(), e);
        }
    }

    /** Every class beside the mod's META-INF/neoforge.mods.toml (a folder or a jar), loaded without initialising. */
    private static List<Class<?>> modClasses() {
        // The mods.toml marks the root that holds the mod's classes, whether a folder or a jar.
        URL toml = Launcher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("The mod (META-INF/neoforge.mods.toml) is not on the classpath");
        List<String> names = new ArrayList<>();
        try {
            if (toml.getProtocol().equals("jar")) {
                // A URL such as jar:file:/p/mod.jar!/META-INF/neoforge.mods.toml has the path
                // file:/p/mod.jar!/META-INF/neoforge.mods.toml, and the text between "file:" and
                // "!/" is /p/mod.jar.
                String jarPath = toml.getPath().substring("file:".length(), toml.getPath().indexOf("!/"));
                try (JarFile jar = new JarFile(Path.of(new java.net.URI("file:" + jarPath)).toFile())) {
                    jar.stream().map(entry -> entry.getName()).filter(name -> name.endsWith(".class")).forEach(names::add);
                }
            } else {
                // From classes/META-INF/neoforge.mods.toml two parents up is the classes root.
                Path classes = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(classes)) {
                    files.filter(file -> file.toString().endsWith(".class"))
                            .forEach(file -> names.add(classes.relativize(file).toString().replace('\\', '/')));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not list the mod's classes", e);
        }
        List<Class<?>> classes = new ArrayList<>();
        // Sorting makes the class order, and so construction and subscriber order, the same on
        // every run.
        for (String name : names.stream().sorted().toList()) {
            if (name.contains("/mixin/") || name.equals("module-info.class")) continue;
            try {
                // Dropping the six characters of ".class" and loading without initialising means
                // no static initialiser runs until a class is used.
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Launcher.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IllegalStateException("Could not load " + name, e);
            }
        }
        return classes;
    }
}
