// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Saved data of one dimension, cached by name and kept in <dataFolder>/<name>.dat. */
public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);
    private final File dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    public File getDataFile(String name) { return new File(dataFolder, name + ".dat"); }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData known = cache.get(name);
        if (known != null) return (T) known;
        File file = getDataFile(name);
        T data;
        if (file.isFile()) {
            try {
                // Unlike the game, which upgrades the file's tag to the current data version with
                // its data fixer before loading, this stub passes the stored "data" tag to the
                // loader unchanged.
                data = loader.apply(NbtIo.m_128937_(file).m_128469_("data"));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Error loading saved data: {}", name, e);
                data = factory.get();
            }
        } else {
            data = factory.get();
        }
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty data file. */
    public synchronized void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) e.getValue().save(getDataFile(e.getKey()));
    }
}
