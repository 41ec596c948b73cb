// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    Set<ResourceLocation> m_6566_();

    T m_7745_(ResourceLocation id);

    boolean m_7804_(ResourceLocation id);

    ResourceLocation m_7981_(T value);

    ResourceKey<? extends Registry<T>> key();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();
}
