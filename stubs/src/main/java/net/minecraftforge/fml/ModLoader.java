// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the mods on the classpath as Forge does: reads each META-INF/mods.toml, scans the classes
 * beside it, constructs the @Mod class with its mod bus, registers the @Mod.EventBusSubscriber
 * classes, then fires registration, capabilities, config loading and the setup events.
 */
public final class ModLoader {
    private static final List<String> HOST_PACKAGES = List.of("net.minecraft.", "net.minecraftforge.", "com.mojang.");
    private static final List<Class<?>> GAME_TEST_HOLDERS = new ArrayList<>();
    private static boolean loaded;

    private ModLoader() {
    }

    /** Loads every mod once per run of the host; each start (re)reads the config files under configDir. */
    public static synchronized void load(Path configDir) {
        if (loaded) {
            loadConfigs(configDir);
            return;
        }
        loaded = true;
        try {
            Enumeration<URL> descriptors = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
            while (descriptors.hasMoreElements()) loadMod(descriptors.nextElement(), configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The @GameTestHolder classes found while loading. */
    public static List<Class<?>> gameTestHolders() {
        return List.copyOf(GAME_TEST_HOLDERS);
    }

    private static void loadMod(URL descriptor, Path configDir) throws IOException {
        Config toml = new TomlParser().parse(descriptor);
        List<Config> mods = toml.get("mods");
        // Only the first [[mods]] entry is read, while Forge loads every mod listed in one
        // mods.toml.
        String modId = mods.get(0).get("modId");
        IEventBus modBus = BusBuilder.build();
        List<Class<?>> classes = scan(descriptor);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null || !mod.value().equals(modId)) continue;
            FMLJavaModLoadingContext.begin(modBus);
            ModLoadingContext.get().setActiveModId(modId);
            try {
                type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + modId, e.getCause() != null ? e.getCause() : e);
            }
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
            GameTestHolder holder = type.getAnnotation(GameTestHolder.class);
            if (holder != null && holder.value().equals(modId)) GAME_TEST_HOLDERS.add(type);
        }
        // Each mod gets registration, capabilities, config loading and both setup events before
        // the next mod is constructed; Forge instead constructs every mod first and fires each
        // phase across all mods.
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        loadConfigs(configDir);
        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        modBus.post(common);
        common.runWork();
        // This stub fires client setup on every run, while Forge fires FMLClientSetupEvent only on
        // the physical client.
        FMLClientSetupEvent client = new FMLClientSetupEvent();
        modBus.post(client);
        client.runWork();
    }

    private static void loadConfigs(Path configDir) {
        for (ModConfig config : ModLoadingContext.get().configs()) {
            config.spec().loadFrom(configDir.resolve(config.fileName()));
        }
    }

    /** Every non-host class under the root that holds the descriptor, loaded without initialising it. */
    private static List<Class<?>> scan(URL descriptor) throws IOException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(descriptor.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) descriptor.openConnection()).getJarFile()) {
                jar.stream().map(entry -> entry.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root;
            try {
                root = Paths.get(descriptor.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            if (HOST_PACKAGES.stream().anyMatch(className::startsWith) || className.endsWith("module-info")) continue;
            try {
                classes.add(Class.forName(className, false, ModLoader.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IllegalStateException("Cannot load mod class " + className, e);
            }
        }
        return classes;
    }
}
