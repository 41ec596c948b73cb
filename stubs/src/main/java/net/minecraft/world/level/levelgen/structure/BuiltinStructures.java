// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BuiltinStructures {
    public static final ResourceKey<Structure> f_209845_ = key("pillager_outpost");
    public static final ResourceKey<Structure> f_209846_ = key("mineshaft");
    public static final ResourceKey<Structure> f_209847_ = key("mineshaft_mesa");
    public static final ResourceKey<Structure> f_209848_ = key("mansion");
    public static final ResourceKey<Structure> f_209849_ = key("jungle_pyramid");
    public static final ResourceKey<Structure> f_209850_ = key("desert_pyramid");
    public static final ResourceKey<Structure> f_209851_ = key("igloo");
    public static final ResourceKey<Structure> f_209852_ = key("shipwreck");
    public static final ResourceKey<Structure> f_209853_ = key("shipwreck_beached");
    public static final ResourceKey<Structure> f_209854_ = key("swamp_hut");
    public static final ResourceKey<Structure> f_209855_ = key("stronghold");
    public static final ResourceKey<Structure> f_209856_ = key("monument");
    public static final ResourceKey<Structure> f_209857_ = key("ocean_ruin_cold");
    public static final ResourceKey<Structure> f_209858_ = key("ocean_ruin_warm");
    public static final ResourceKey<Structure> f_209859_ = key("fortress");
    public static final ResourceKey<Structure> f_209860_ = key("nether_fossil");
    public static final ResourceKey<Structure> f_209861_ = key("end_city");
    public static final ResourceKey<Structure> f_209862_ = key("buried_treasure");
    public static final ResourceKey<Structure> f_209863_ = key("bastion_remnant");
    public static final ResourceKey<Structure> f_209864_ = key("village_plains");
    public static final ResourceKey<Structure> f_209865_ = key("village_desert");
    public static final ResourceKey<Structure> f_209866_ = key("village_savanna");
    public static final ResourceKey<Structure> f_209867_ = key("village_snowy");
    public static final ResourceKey<Structure> f_209868_ = key("village_taiga");
    public static final ResourceKey<Structure> f_209869_ = key("ruined_portal");
    public static final ResourceKey<Structure> f_209870_ = key("ruined_portal_desert");
    public static final ResourceKey<Structure> f_209840_ = key("ruined_portal_jungle");
    public static final ResourceKey<Structure> f_209841_ = key("ruined_portal_swamp");
    public static final ResourceKey<Structure> f_209842_ = key("ruined_portal_mountain");
    public static final ResourceKey<Structure> f_209843_ = key("ruined_portal_ocean");
    public static final ResourceKey<Structure> f_209844_ = key("ruined_portal_nether");
    public static final ResourceKey<Structure> f_226492_ = key("ancient_city");
    public static final ResourceKey<Structure> f_276588_ = key("trail_ruins");
    private static final List<ResourceKey<Structure>> ALL = List.of(
            f_209845_, f_209846_, f_209847_, f_209848_, f_209849_, f_209850_,
            f_209851_, f_209852_, f_209853_, f_209854_, f_209855_, f_209856_,
            f_209857_, f_209858_, f_209859_, f_209860_, f_209861_, f_209862_,
            f_209863_, f_209864_, f_209865_, f_209866_, f_209867_, f_209868_,
            f_209869_, f_209870_, f_209840_, f_209841_, f_209842_, f_209843_,
            f_209844_, f_226492_, f_276588_);

    private BuiltinStructures() {}

    private static ResourceKey<Structure> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation(name));
    }

    /** Registers one Structure per vanilla key into the structure registry of a fresh RegistryAccess. */
    public static void bootstrap(RegistryAccess access) {
        MappedRegistry<Structure> registry = (MappedRegistry<Structure>) access.<Structure>m_175515_(Registries.f_256944_);
        // Minecraft fills this registry with configured structures that carry settings and
        // generate pieces; here each key maps to a blank Structure, so entries differ only by
        // identity and nothing in them places a structure in the world.
        for (ResourceKey<Structure> key : ALL) registry.register(key.m_135782_(), new Structure());
    }
}
