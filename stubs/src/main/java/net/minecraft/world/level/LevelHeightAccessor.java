// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int m_141937_();

    int getMaxBuildHeight();

    default boolean isOutsideBuildHeight(int y) {
        return y < m_141937_() || y >= getMaxBuildHeight();
    }
}
