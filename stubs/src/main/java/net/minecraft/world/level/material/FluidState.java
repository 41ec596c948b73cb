// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public final class FluidState {
    /**
     * Keeps only the type, without level or falling.
     */
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid m_76152_() { return type; }

    public boolean m_76178_() { return type == Fluids.EMPTY; }

    public boolean isSource() { return type.isSource(); }

    public boolean m_164512_(Fluid fluid) { return type == fluid && type.isSource(); }

    public boolean m_205070_(TagKey<Fluid> tag) { return tag.contains(BuiltInRegistries.FLUID.m_7981_(type)); }

    @Override
    public String toString() { return "FluidState{" + type + "}"; }
}
