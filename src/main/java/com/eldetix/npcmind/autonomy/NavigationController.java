/*
 * Checks a requested destination and, if it passes, asks NavigationArbiter for a path at priority
 * 300 under the owner name navigation. It returns an ERROR, FAILED, DENIED or STARTED status
 * string. A successful start is also noted in world memory.
 */
package com.eldetix.npcmind.autonomy;

import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NavigationController {
    private NavigationController() { }

    public static String move(CompanionEntity companion, BlockPos destination) {
        if (!(companion.m_9236_() instanceof ServerLevel level)) {
            return "ERROR not_server";
        }

        if (destination == null) {
            return "ERROR missing_target";
        }

        if (!level.m_46805_(destination)) {
            return "FAILED target_chunk_not_loaded";
        }

        double distanceSq =
                companion.m_20183_()
                        .m_123331_(destination);

        // The limit is compared as squared distance: a target 256 blocks away passes and 257 does
        // not.
        if (distanceSq > 256.0D * 256.0D) {
            return "FAILED target_too_far";
        }

        BlockState state =
                level.m_8055_(destination);

        // A target holding any fluid, or one of two specific block types, is refused.
        if (!state.m_60819_().m_76178_()
                || state.m_60713_(Blocks.f_49991_)
                || state.m_60713_(Blocks.f_50083_)) {
            return "DENIED hazardous_target";
        }

        // Priority 300 means a live lease above 300 from another owner blocks this move.
        boolean accepted =
                NavigationArbiter.request(
                        companion,
                        destination,
                        "navigation",
                        300,
                        1.15D
                );

        if (!accepted) {
            return "FAILED navigation_rejected";
        }

        companion.getWorldMemory().observe(
                "navigation_target",
                level.m_46472_().m_135782_().toString(),
                destination,
                "vanilla navigation target",
                level.m_46467_()
        );

        return "STARTED navigation target="
                + destination;
    }

    /**
     * Within a squared distance of 4, that is two blocks, the companion counts as arrived.
     */
    public static boolean arrived(CompanionEntity companion, BlockPos target) {
        return target != null
                && companion.m_20183_().m_123331_(target) <= 4.0D;
    }
}
