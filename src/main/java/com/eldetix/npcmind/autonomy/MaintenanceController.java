/*
 * Scans a cube around the companion for block entities that offer Forge's energy capability. It
 * reports how many there are, and which are low, as one RESULT text line. It only reads energy
 * values and changes nothing.
 */
package com.eldetix.npcmind.autonomy;

import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

public final class MaintenanceController {
    private MaintenanceController() { }

    public static String scan(CompanionEntity companion, int radius) {
        if (!(companion.m_9236_() instanceof ServerLevel level)) {
            return "ERROR not_server";
        }

        // The radius is clamped to 2..32, so each side spans 5 to 65 blocks. At 32 that means 65³
        // = 274,625 positions checked in a single call.
        int range = Math.max(2, Math.min(32, radius));

        int nodes = 0;
        int low = 0;
        StringBuilder details = new StringBuilder();

        for (int x = -range; x <= range; x++) {
            for (int y = -range; y <= range; y++) {
                for (int z = -range; z <= range; z++) {
                    BlockEntity blockEntity =
                            level.m_7702_(
                                    companion.m_20183_()
                                            .m_7918_(x, y, z)
                            );
                    if (blockEntity == null) {
                        continue;
                    }

                    LazyOptional<IEnergyStorage> capability =
                            blockEntity.getCapability(
                                    ForgeCapabilities.ENERGY
                            );

                    // Blocks without the capability are skipped; the null check after orElse
                    // covers a capability that resolves to nothing.
                    if (!capability.isPresent()) {
                        continue;
                    }

                    IEnergyStorage storage =
                            capability.orElse(null);
                    if (storage == null) {
                        continue;
                    }

                    nodes++;

                    int max =
                            storage.getMaxEnergyStored();
                    int stored =
                            storage.getEnergyStored();

                    // Below 15% of capacity counts as low energy.
                    if (max > 0 && stored * 100L / max < 15L) {
                        low++;
                        details.append(
                                blockEntity.m_58899_()
                        ).append("=").append(stored)
                                .append('/').append(max)
                                .append(';');
                    }
                }
            }
        }

        // details holds position=stored/max; for each low node and is empty when none are low.
        return "RESULT energy_nodes=" + nodes
                + " low_energy=" + low
                + " details=" + details;
    }
}
