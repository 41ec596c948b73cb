// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

public class BlockEntity implements ICapabilityProvider {
    protected final BlockPos worldPosition;
    protected Level level;
    private BlockState blockState;
    private boolean removed;
    private boolean changed;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.m_7949_();
        this.blockState = state;
    }

    public BlockPos m_58899_() { return worldPosition; }
    public void setLevel(Level level) { this.level = level; }
    public void setBlockState(BlockState state) { blockState = state; }
    public boolean m_58901_() { return removed; }
    public void setRemoved() { removed = true; }

    /**
     * Only a flag; Minecraft also marks the chunk unsaved and updates comparators.
     */
    public void m_6596_() { changed = true; }

    /** Reads the block entity's saved data (block entities with data override it). */
    public void m_142466_(net.minecraft.nbt.CompoundTag tag) {}

    /** Called by the server level once per tick; block entities that work on their own override it. */
    public void serverTick() {}
}
