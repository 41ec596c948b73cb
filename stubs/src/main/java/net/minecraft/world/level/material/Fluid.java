// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

public class Fluid {
    private final boolean source;
    private final FluidState defaultState;

    public Fluid(boolean source) {
        this.source = source;
        this.defaultState = new FluidState(this);
    }

    public boolean isSource() { return source; }

    public FluidState defaultFluidState() { return defaultState; }

    public Holder.Reference<Fluid> m_205069_() {
        // Throws if unregistered; Minecraft fluids always have one.
        return BuiltInRegistries.FLUID.holderOf(this).orElseThrow(() -> new IllegalStateException("Fluid not registered"));
    }

    @Override
    public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.m_7981_(this) + "}"; }
}
