/*
 * Every 100 ticks on the server, samples the blocks around the companion: dx and dz from -4 to 4
 * and dy from -2 to 3, which is 486 positions. It tallies block registry keys and builds a summary
 * of the eight most frequent, plus the number of living entities within a box grown by 10. The
 * summary is stored through the companion's world memory as a scene_snapshot at the companion's
 * position, with the dimension key and the level's m_46467_ value.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.entity.CompanionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class SceneMemory {
   public static void tick(CompanionEntity companion) {
      if (!companion.m_9236_().m_5776_() && companion.f_19797_ % 100L == 0L) {
         if (companion.m_9236_() instanceof ServerLevel level) {
            BlockPos center = companion.m_20183_();
            Map<String, Integer> counts = new HashMap<>();

            for (int dx = -4; dx <= 4; dx++) {
               for (int dy = -2; dy <= 3; dy++) {
                  for (int dz = -4; dz <= 4; dz++) {
                     BlockState state = level.m_8055_(center.m_7918_(dx, dy, dz));
                     // Blocks without a registry key are tallied together under "unknown".
                     String id = ForgeRegistries.BLOCKS.getKey(state.m_60734_()) == null
                        ? "unknown"
                        : ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString();
                     counts.put(id, counts.getOrDefault(id, 0) + 1);
                  }
               }
            }

            // Most common block types first.
            List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
            // The sort is stable, so equal counts keep the HashMap's iteration order, which is
            // unspecified.
            entries.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
            StringBuilder summary = new StringBuilder("scene blocks=");

            for (int i = 0; i < Math.min(8, entries.size()); i++) {
               // Each entry ends with a comma, so the living count follows directly, as in "scene
               // blocks=minecraft:air:300,minecraft:stone:150,living_entities=2".
               summary.append(entries.get(i).getKey()).append(':').append(entries.get(i).getValue()).append(',');
            }

            int living = level.m_6443_(LivingEntity.class, companion.m_20191_().m_82400_(10.0), entity -> entity.m_6084_()).size();
            summary.append("living_entities=").append(living);
            companion.getWorldMemory().observe("scene_snapshot", level.m_46472_().m_135782_().toString(), center, summary.toString(), level.m_46467_());
         }
      }
   }

   private SceneMemory() {
   }
}
