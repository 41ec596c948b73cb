// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() { m_77760_(true); }
    public void m_77760_(boolean dirty) { this.dirty = dirty; }

    /** Writes {data: save(...), DataVersion} gzip-compressed to file when dirty, then is clean. */
    public void save(File file) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", 3465);
        try {
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            net.minecraft.nbt.NbtIo.m_128944_(root, file);
        } catch (IOException e) {
            // Throws, staying dirty; Minecraft logs the error and clears dirty anyway.
            throw new UncheckedIOException("Could not save data " + file, e);
        }
        dirty = false;
    }
}
