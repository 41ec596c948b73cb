// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    public FlowingFluid(boolean source) {
        super(source);
    }
}
