// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The biomes of the stand-in world: the flat overworld is plains; the nether and the end have one each. */
public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> THE_END = key("the_end");

    private Biomes() {}

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.m_135785_(Registries.BIOME, new ResourceLocation(name));
    }

    /** Fills the biome registry of a fresh RegistryAccess. */
    public static void bootstrap(RegistryAccess access) {
        MappedRegistry<Biome> registry = (MappedRegistry<Biome>) access.<Biome>m_175515_(Registries.BIOME);
        registry.register(PLAINS.m_135782_(), new Biome(0.8F, true));
        registry.register(NETHER_WASTES.m_135782_(), new Biome(2.0F, false));
        registry.register(THE_END.m_135782_(), new Biome(0.5F, false));
    }
}
