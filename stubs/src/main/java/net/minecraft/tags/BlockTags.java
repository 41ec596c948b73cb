// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.tags;

import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13076_ = TagKey.of(Registries.BLOCK, "fire",
            id -> Set.of("fire", "soul_fire").contains(id.m_135815_()));
    /**
     * Suffix rule, unlike Minecraft's listed ids.
     */
    public static final TagKey<Block> f_13106_ = TagKey.of(Registries.BLOCK, "logs", id -> {
        String p = id.m_135815_();
        return p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_stem") || p.endsWith("_hyphae");
    });

    private BlockTags() {}
}
