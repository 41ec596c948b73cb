/*
 * Keeps a per-companion exploration switch in ACTIVE by UUID. While it is on, every 100th tick
 * scans a 17×17 grid of sample columns 16 blocks apart around the companion. It sends the
 * companion toward the closest surface point its world memory has not marked visited. The pick is
 * logged to memory, requested from NavigationArbiter and earns one EXPLORATION skill point.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.autonomy.NavigationArbiter;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.state.SkillProgression;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ExplorationController {
    private static final Map<UUID, Boolean> ACTIVE = new ConcurrentHashMap<>();

    private ExplorationController() {
    }

    public static void set(CompanionEntity c, boolean v) {
        ACTIVE.put(c.m_20148_(), v);
    }

    public static boolean active(CompanionEntity c) {
        // Companions never set read as inactive.
        return ACTIVE.getOrDefault(c.m_20148_(), false);
    }

    public static void tick(CompanionEntity c) {
        if (!active(c) || c.m_9236_().m_5776_() || c.f_19797_ % 100 != 0) {
            return;
        }
        if (!(c.m_9236_() instanceof ServerLevel l)) {
            return;
        }
        BlockPos base = c.m_20183_();
        BlockPos best = null;
        double score = -1.0;
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                // Inner cells are skipped: (2,1) has sum 3 and is dropped, while (2,2) is kept, so
                // targets lie at least 64 blocks of grid offset away.
                if (Math.abs(dx) + Math.abs(dz) < 4) {
                    continue;
                }
                int x = base.m_123341_() + dx * 16;
                int z = base.m_123343_() + dz * 16;
                // Only x and z matter here, since the heightmap lookup replaces the 0 height with
                // the surface.
                BlockPos p = l.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
                if (!c.getWorldMemory().visited(l.m_46472_().m_135782_().toString(), p)) {
                    // The score shrinks as m_123331_ grows, and strict > keeps the first point on
                    // ties in dx-then-dz scan order.
                    double s = 1.0 / (1.0 + p.m_123331_(base));
                    if (s > score) {
                        score = s;
                        best = p;
                    }
                }
            }
        }
        // If every sample is visited, nothing happens until the next 100-tick scan.
        if (best != null) {
            c.getWorldMemory().observe("exploration_target", l.m_46472_().m_135782_().toString(), best, "selected real unvisited chunk", l.m_46467_());
            NavigationArbiter.request(c, best, "exploration", 200, 1.15D);
            c.getSkills().add(SkillProgression.Skill.EXPLORATION, 1);
        }
    }

    public static void clear(UUID id) {
        ACTIVE.remove(id);
    }
}
