// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * The flat stand-in world generates no structures; the generator finds only starts placed into chunks
 * (ChunkAccess.setStartForStructure), the nearest within radius chunks of origin, or null.
 */
public class ChunkGenerator {
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos origin, int radius, boolean skipKnown) {
        Pair<BlockPos, Holder<Structure>> best = null;
        double bestDistance = Double.MAX_VALUE;
        int ocx = origin.m_123341_() >> 4, ocz = origin.m_123343_() >> 4;
        // Searches only created chunks and ignores skipKnown; Minecraft also finds structures in
        // ungenerated chunks.
        for (LevelChunk chunk : level.createdChunks()) {
            if (Math.abs(chunk.getChunkX() - ocx) > radius || Math.abs(chunk.getChunkZ() - ocz) > radius) continue;
            for (Holder<Structure> holder : structures) {
                StructureStart start = chunk.m_213652_(holder.m_203334_());
                if (start == null || !start.m_73603_()) continue;
                BlockPos at = start.m_73601_().m_162394_();
                double d = at.m_123331_(origin);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = Pair.of(at, holder);
                }
            }
        }
        return best;
    }
}
