/*
 * Lists Container block entities in a cube around the companion. Each hit becomes one line under a
 * REAL_CONTAINERS header, with its x,y,z and the block's m_7705_ value.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;

public final class FindNearbyContainerTool implements AITool {
    public String name() { return "find_nearby_container"; }
    public String description() { return "Search the live loaded world near the companion for actual Container block entities."; }
    public String schema() { return "{\"radius\":number(optional)}"; }

    public String execute(CompanionEntity companion, ServerPlayer unused, String args) {
        // Radius defaults to 8 and is clamped to 1..16; the cube side is 2r+1, so r=16 scans
        // 35,937 positions.
        Integer requested = MoveToTool.num(args, "radius"); int radius = requested == null ? 8 : requested; radius = Math.max(1, Math.min(radius, 16));
        BlockPos base = companion.m_20183_(); StringBuilder result = new StringBuilder("REAL_CONTAINERS\n"); int found = 0;
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-radius, -radius, -radius), base.m_7918_(radius, radius, radius))) {
            if (!(companion.m_9236_().m_7702_(pos) instanceof Container)) continue;
            result.append(pos.m_123341_()).append(',').append(pos.m_123342_()).append(',').append(pos.m_123343_()).append(' ')
                  .append(companion.m_9236_().m_8055_(pos).m_60734_().m_7705_()).append('\n');
            // Scanning stops at 32 hits, which are the first 32 in iteration order rather than the
            // nearest.
            if (++found >= 32) break;
        }
        return found == 0 ? "NO_REAL_CONTAINERS_FOUND" : result.toString();
    }
}
