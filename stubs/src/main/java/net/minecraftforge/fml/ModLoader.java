// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraftforge.fml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.logging.LogUtils;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.slf4j.Logger;

/**
 * Host wiring: finds the mods on the class path (META-INF/mods.toml + the @Mod class next to it), constructs them,
 * fires the registration and attribute events on their mod buses and loads their configs from the game directory.
 */
public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final byte[] MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static List<ModContainer> loaded;

    private ModLoader() {}

    /**
     * Loads every mod once per JVM; a later call only points FMLPaths at the new game directory and reads the
     * configs from there.
     */
    public static synchronized void loadMods(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        if (loaded == null) {
            Bootstrap.bootStrap();
            ClassLoader loader = Thread.currentThread().getContextClassLoader() != null
                    ? Thread.currentThread().getContextClassLoader() : ModLoader.class.getClassLoader();
            List<ModContainer> mods = discover(loader);
            ModList.get().setMods(mods);
            for (ModContainer mod : mods) construct(mod);
            for (IForgeRegistry<?> registry : ForgeRegistries.registrationOrder()) {
                for (ModContainer mod : mods) mod.getEventBus().post(new RegisterEvent(registry));
            }
            Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
            EntityAttributeCreationEvent attributeEvent = new EntityAttributeCreationEvent(attributes);
            for (ModContainer mod : mods) mod.getEventBus().post(attributeEvent);
            attributes.forEach(DefaultAttributes::put);
            loaded = mods;
        }
        Path configDir = FMLPaths.CONFIGDIR.get();
        for (ModContainer mod : loaded) {
            // Every config, SERVER ones included, is read from the config directory on each call.
            // Forge instead loads SERVER configs from the world's serverconfig folder when a
            // server starts.
            for (ModConfig config : mod.getConfigs()) config.load(configDir);
        }
        LOGGER.info("Loaded {} mod(s) {} with game directory {}", loaded.size(),
                loaded.stream().map(ModContainer::getModId).toList(), FMLPaths.GAMEDIR.get());
    }

    private static void construct(ModContainer mod) {
        ModLoadingContext context = ModLoadingContext.get();
        context.setActiveContainer(mod);
        try {
            mod.setMod(mod.getModClass().getDeclaredConstructor().newInstance());
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to create mod instance. ModID: " + mod.getModId(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to create mod instance. ModID: " + mod.getModId(), e);
        } finally {
            context.setActiveContainer(null);
        }
    }

    private static List<ModContainer> discover(ClassLoader loader) {
        List<ModContainer> mods = new ArrayList<>();
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                Path root = rootOf(url);
                if (!roots.add(root)) continue;
                CommentedConfig toml = TomlFormat.instance().createParser().parse(url);
                List<Config> entries = toml.get("mods");
                if (entries == null || entries.isEmpty()) throw new IllegalStateException("No [[mods]] entry in " + url);
                Map<String, Class<?>> modClasses = scanModClasses(root, loader);
                for (Config entry : entries) {
                    String modId = entry.get("modId");
                    Class<?> modClass = modClasses.get(modId);
                    if (modClass == null) modClass = scanClassPathDirectories(loader).get(modId);
                    if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class found for " + url);
                    mods.add(new ModContainer(modId, modClass));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the mods on the class path", e);
        }
        return mods;
    }

    private static Path rootOf(URL url) throws IOException {
        try {
            if ("jar".equals(url.getProtocol())) {
                return Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
            }
            return Path.of(url.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException("Bad mods.toml location " + url, e);
        }
    }

    /** Resources and classes may sit in separate output directories (IDE or test runs): look in every one. */
    private static Map<String, Class<?>> scanClassPathDirectories(ClassLoader loader) throws IOException {
        Map<String, Class<?>> found = new HashMap<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty() && Files.isDirectory(Path.of(entry))) found.putAll(scanModClasses(Path.of(entry), loader));
        }
        return found;
    }

    private static Map<String, Class<?>> scanModClasses(Path root, ClassLoader loader) throws IOException {
        Map<String, Class<?>> found = new HashMap<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    inspect(Files.readAllBytes(file), name, loader, found);
                }
            }
        } else {
            try (JarFile jar = new JarFile(root.toFile())) {
                for (JarEntry entry : (Iterable<JarEntry>) jar.stream()::iterator) {
                    if (!entry.getName().endsWith(".class")) continue;
                    try (InputStream in = jar.getInputStream(entry)) {
                        inspect(in.readAllBytes(), entry.getName().replace('/', '.'), loader, found);
                    }
                }
            }
        }
        return found;
    }

    private static void inspect(byte[] bytes, String fileName, ClassLoader loader, Map<String, Class<?>> found) {
        // Unlike Forge, which finds @Mod classes through its bytecode scan of each mod file, this
        // stub keeps only class files whose bytes contain the annotation's descriptor. It then
        // loads each such class without initializing it and reads @Mod from it.
        if (!contains(bytes, MOD_DESCRIPTOR)) return;
        String className = fileName.substring(0, fileName.length() - ".class".length());
        try {
            Class<?> cls = Class.forName(className, false, loader);
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod != null) found.put(mod.value(), cls);
        } catch (ClassNotFoundException | LinkageError e) {
            LOGGER.debug("Skipping class {}: {}", className, e.toString());
        }
    }

    private static boolean contains(byte[] haystack, byte[] needle) {
        outer:
        for (int i = 0; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) continue outer;
            }
            return true;
        }
        return false;
    }
}
