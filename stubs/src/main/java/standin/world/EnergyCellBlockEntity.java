// Stand-in host content (not Minecraft's, not NPC Mind's): the block entity of the block standin:energy_cell, a
// battery that offers Forge energy (1000 FE) through getCapability(ForgeCapabilities.ENERGY), as a modded machine would.
package standin.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;

public class EnergyCellBlockEntity extends BlockEntity {
    private final EnergyStorage storage = new EnergyStorage(1000);

    public EnergyCellBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return cap == ForgeCapabilities.ENERGY ? LazyOptional.<EnergyStorage>of(() -> storage).cast() : LazyOptional.empty();
    }

    /** Reads the stored energy from the tag's "Energy" (as /setblock … standin:energy_cell{Energy:500} gives it). */
    @Override
    public void m_142466_(CompoundTag tag) {
        storage.extractEnergy(storage.getEnergyStored(), false);
        storage.receiveEnergy(tag.m_128451_("Energy"), false);
    }
}
