// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

// The server's registries: the built-in ones plus data registries (structures ...), made empty on first request
// so the world (or a test) can fill them.
public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> dataRegistries = new ConcurrentHashMap<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> builtIn = BuiltInRegistries.byKey(key);
        if (builtIn != null) return (Registry<E>) builtIn;
        // Vanilla throws for a missing registry instead.
        return (Registry<E>) dataRegistries.computeIfAbsent(key, k -> new MappedRegistry((ResourceKey) k));
    }
}
