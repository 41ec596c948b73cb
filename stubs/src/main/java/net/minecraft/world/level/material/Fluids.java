// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(false));
    /**
     * These fluids hold only a source flag, without Minecraft's flow behaviour or fluid levels.
     */
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new FlowingFluid(false));
    public static final FlowingFluid WATER = register("water", new FlowingFluid(true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new FlowingFluid(false));
    public static final FlowingFluid f_76195_ = register("lava", new FlowingFluid(true));

    private Fluids() {}

    private static <T extends Fluid> T register(String id, T fluid) {
        BuiltInRegistries.FLUID.register(new ResourceLocation("minecraft", id), fluid);
        return fluid;
    }
}
