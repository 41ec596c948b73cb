// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.tags;

import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> f_13131_ = TagKey.of(Registries.FLUID, "water",
            id -> Set.of("water", "flowing_water").contains(id.m_135815_()));
    public static final TagKey<Fluid> f_13132_ = TagKey.of(Registries.FLUID, "lava",
            id -> Set.of("lava", "flowing_lava").contains(id.m_135815_()));

    private FluidTags() {}
}
