// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel serverLevel;
    private final ChunkGenerator generator = new ChunkGenerator();

    public ServerChunkCache(ServerLevel level) {
        super(level);
        this.serverLevel = level;
    }

    public ChunkGenerator m_8481_() { return generator; }

    /** Off the server thread the cache answers null, as the real one does. */
    @Override
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        if (!serverLevel.m_7654_().isSameThread()) return null;
        return super.m_7131_(chunkX, chunkZ);
    }
}
