// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;

public interface LevelAccessor extends LevelReader, LevelWriter, EntityGetter {
    Difficulty m_46791_();

    MinecraftServer m_7654_();
}
