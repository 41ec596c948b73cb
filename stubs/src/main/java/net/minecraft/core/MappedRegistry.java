// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idOf = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Takes a bare id and works at any time, while Minecraft's register takes a ResourceKey and a
     * Lifecycle and throws once the registry is frozen.
     */
    public synchronized T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        byId.put(id, value);
        idOf.put(value, id);
        holders.put(id, new Holder.Reference<>(ResourceKey.m_135785_(key, id), value));
        return value;
    }

    // The holder of a registered value (Block/Item builtInRegistryHolder); empty if the value is not registered.
    public synchronized Optional<Holder.Reference<T>> holderOf(T value) {
        ResourceLocation id = idOf.get(value);
        return id == null ? Optional.empty() : Optional.of(holders.get(id));
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public synchronized Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        if (!k.isFor(key)) return Optional.empty();
        return Optional.ofNullable(holders.get(k.m_135782_()));
    }

    /**
     * Returns a snapshot copy here, whereas Minecraft returns an unmodifiable view that follows
     * later registrations.
     */
    @Override
    public synchronized Set<ResourceLocation> m_6566_() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized T m_7745_(ResourceLocation id) {
        return id == null ? null : byId.get(id);
    }

    @Override
    public synchronized boolean m_7804_(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public synchronized ResourceLocation m_7981_(T value) {
        return idOf.get(value);
    }

    @Override
    public synchronized Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Map.Entry<ResourceLocation, T> e : byId.entrySet())
            out.add(Map.entry(ResourceKey.m_135785_(key, e.getKey()), e.getValue()));
        return Collections.unmodifiableSet(out);
    }

    public synchronized int size() { return byId.size(); }

    @Override
    public synchronized Iterator<T> iterator() {
        return java.util.List.copyOf(byId.values()).iterator();
    }

    @Override
    public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
