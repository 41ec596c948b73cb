/*
 * Formats a Forge IEnergyStorage on an item stack or a block entity as one line such as
 * "energy=500/1000,receive=true,extract=false". It returns "empty" or "invalid" for bad input, and
 * "none" when no block entity or no energy capability is found.
 */
package com.eldetix.npcmind.advanced;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

public final class EnergyInspector {
    private EnergyInspector() {}

    public static String item(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "empty";
        IEnergyStorage e = stack.getCapability(ForgeCapabilities.ENERGY).orElse(null);
        if (e == null) return "none";
        return "energy=" + e.getEnergyStored() + "/" + e.getMaxEnergyStored() + ",receive=" + e.canReceive() + ",extract=" + e.canExtract();
    }

    public static String block(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return "invalid";
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity == null) return "none";
        // The side argument is null, so the capability is requested without a face.
        IEnergyStorage e = blockEntity.getCapability(ForgeCapabilities.ENERGY, null).orElse(null);
        if (e == null) return "none";
        return "energy=" + e.getEnergyStored() + "/" + e.getMaxEnergyStored() + ",receive=" + e.canReceive() + ",extract=" + e.canExtract();
    }
}
