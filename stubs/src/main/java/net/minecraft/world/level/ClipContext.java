// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Entity getEntity() { return entity; }

    public boolean stops(BlockState state, FluidState fluidState) {
        return block.stops(state) || fluid.stops(fluidState);
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING;

        boolean stops(BlockState state) {
            // Whole-cell tests only: a waterlogged block never stops OUTLINE or VISUAL here,
            // though Minecraft tests those modes against the block's outline or visual shape.
            return this == COLLIDER || this == FALLDAMAGE_RESETTING ? state.hasCollision() : !state.m_60795_() && state.m_60819_().m_76178_();
        }
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        boolean stops(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> !state.m_76178_() && state.isSource();
                case ANY -> !state.m_76178_();
                case WATER -> state.m_76152_() == Fluids.WATER || state.m_76152_() == Fluids.FLOWING_WATER;
            };
        }
    }
}
