// The stand-in host's loader: finds and loads mods from their neoforge.mods.toml as NeoForge does.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import journeymap.client.api.ClientPlugin;
import journeymap.client.api.IClientPlugin;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Loader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern ADVANCEMENT = Pattern.compile("data/([^/]+)/advancement/(.+)\\.json");
    private static final ClassLoader CLASSES = Loader.class.getClassLoader();

    /** The game bus (NeoForge.EVENT_BUS). */
    public static final IEventBus GAME_BUS = BusBuilder.builder().build();
    public static final JourneyMap JOURNEYMAP = new JourneyMap();

    // Every file in the mods' roots
    private static final List<String> RESOURCES = new ArrayList<>();
    private static boolean loaded;

    private Loader() {}

    /** Loads the mods once per JVM, as the game does. */
    public static synchronized void load() throws Exception {
        if (loaded) return;
        loaded = true;
        Blocks.AIR.defaultBlockState(); // the vanilla blocks and their items go into the registries first
        for (String host : new String[] {"minecraft", "neoforge", "journeymap"}) ModList.get().add(new ModContainer(host, null));

        List<ModContainer> mods = new ArrayList<>();
        List<Class<?>> classes = new ArrayList<>();
        for (URL toml : Collections.list(CLASSES.getResources(MODS_TOML))) {
            List<String> ids = modIds(toml);
            for (String id : ids) {
                ModContainer container = new ModContainer(id, BusBuilder.builder().build());
                ModList.get().add(container);
                mods.add(container);
            }
            List<String> entries = entries(toml);
            RESOURCES.addAll(entries);
            for (String entry : entries) {
                if (!entry.endsWith(".class") || entry.endsWith("module-info.class")) continue;
                Class<?> type = Class.forName(entry.substring(0, entry.length() - 6).replace('/', '.'), false, CLASSES);
                classes.add(type);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod == null) continue;
                if (!ids.contains(mod.value())) {
                    throw new IllegalStateException("@Mod(\"" + mod.value() + "\") on " + type.getName() + " names no mod of " + toml);
                }
                construct(type, ModList.get().getContainer(mod.value()));
            }
        }
        for (ModContainer mod : mods) loadLanguage(mod.getModId());

        // Only blocks, items and sound events get a RegisterEvent here, each posted to every mod
        // bus in turn; NeoForge fires one for every registry.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.SOUND_EVENT)) {
            for (ModContainer mod : mods) mod.getEventBus().post(new RegisterEvent(registry));
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // The subscriber's bus is not read, so every class that matches the side goes on the
            // game bus, where NeoForge would put mod-bus subscribers on the mod's own bus.
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) GAME_BUS.register(type);
        }
        for (ModContainer mod : mods) {
            // Common setup runs for each mod in turn on this thread, with its enqueued work right
            // after, rather than in parallel as in NeoForge.
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            mod.getEventBus().post(setup);
            setup.runEnqueuedWork();
        }
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(ClientPlugin.class)) {
                JOURNEYMAP.addPlugin((IClientPlugin) type.getConstructor().newInstance());
            }
        }
    }

    private static List<String> modIds(URL toml) throws IOException {
        try (Reader reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
            List<Config> mods = new TomlParser().parse(reader).get("mods");
            return mods.stream().map(m -> m.<String>get("modId")).collect(Collectors.toList());
        }
    }

    // The paths of every file in the folder or jar that holds this mods.toml
    private static List<String> entries(URL toml) throws Exception {
        String url = toml.toString();
        if (url.startsWith("jar:")) {
            try (JarFile jar = new JarFile(Path.of(URI.create(url.substring(4, url.indexOf("!/")))).toFile())) {
                return jar.stream().filter(e -> !e.isDirectory()).map(e -> e.getName()).collect(Collectors.toList());
            }
        }
        Path root = Path.of(toml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(Files::isRegularFile).map(f -> root.relativize(f).toString().replace('\\', '/')).collect(Collectors.toList());
        }
    }

    // Constructed with what its constructor asks for: the mod bus, the container, the side
    private static void construct(Class<?> type, ModContainer container) throws Exception {
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> param = constructor.getParameterTypes()[i];
            // A parameter of any other type gets null, where NeoForge rejects the constructor.
            args[i] = param == IEventBus.class ? container.getEventBus() : param == ModContainer.class ? container
                    : param == Dist.class ? FMLEnvironment.dist : null;
        }
        ModLoadingContext.get().setActiveContainer(container);
        try {
            constructor.newInstance(args);
        } finally {
            ModLoadingContext.get().setActiveContainer(null);
        }
    }

    private static void loadLanguage(String modId) throws IOException {
        try (InputStream in = CLASSES.getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            if (in == null) return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, String> strings = new HashMap<>();
            json.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
            Language.putAll(strings);
        }
    }

    public static JsonObject readJson(String resource) throws IOException {
        try (InputStream in = CLASSES.getResourceAsStream(resource)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A new server's advancements, from every data/<ns>/advancement/<path>.json. */
    public static ServerAdvancementManager advancements() throws IOException {
        ServerAdvancementManager manager = new ServerAdvancementManager();
        for (String resource : RESOURCES) {
            Matcher m = ADVANCEMENT.matcher(resource);
            if (!m.matches()) continue;
            JsonObject json = readJson(resource);
            String title = json.getAsJsonObject("display").getAsJsonObject("title").get("text").getAsString();
            manager.add(new AdvancementHolder(ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2)),
                    json.getAsJsonObject("criteria").keySet(), title));
        }
        return manager;
    }
}
