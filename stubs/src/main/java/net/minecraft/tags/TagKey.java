// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.tags;

import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// A tag whose members are the registry ids accepted by a fixed rule (the stand-in has no tag data files).
public final class TagKey<T> {
    /**
     * Keys compare by identity here, unlike Minecraft's record, which compares registry and
     * location.
     */
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private final Predicate<ResourceLocation> members;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location, Predicate<ResourceLocation> members) {
        this.registry = registry;
        this.location = location;
        this.members = members;
    }

    public static <T> TagKey<T> of(ResourceKey<? extends Registry<T>> registry, String name, Predicate<ResourceLocation> members) {
        return new TagKey<>(registry, new ResourceLocation("minecraft", name), members);
    }

    public ResourceKey<? extends Registry<T>> registry() { return registry; }

    public ResourceLocation location() { return location; }

    public boolean contains(ResourceLocation id) { return id != null && members.test(id); }

    @Override
    public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
