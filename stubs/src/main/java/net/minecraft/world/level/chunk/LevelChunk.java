// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        super(chunkX, chunkZ);
        this.level = level;
    }

    public Level getLevel() { return level; }
}
