/*
 * Moves a companion toward a far position in steps, with one entry per companion UUID in a shared
 * concurrent map. start stores the target and issues the first leg. tick must be called
 * repeatedly: it waits 5 level ticks after a leg, drops the entry once m_20275_ to the target
 * centre is 9 or less, waits while TaskManager reports an active task, and otherwise issues the
 * next leg. Each leg goes through TaskManager.move, and the entry is removed when the target is
 * close enough for a direct move or a leg does not start.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class StructureTravelController {
   /**
    * Entries leave only through cancel, arrival in tick, a direct final move, or a leg that does
    * not start.
    */
   private static final Map<UUID, Target> TARGETS = new ConcurrentHashMap<>();
   private static final double LEG = 64.0;

   public static String start(CompanionEntity companion, BlockPos target, String structure) {
      if (!(companion.m_9236_() instanceof ServerLevel)) {
         return "FAILED not_server";
      } else if (target == null) {
         return "FAILED missing_target";
      } else {
         Target entry = new Target(target, structure == null ? "unknown" : structure);
         TARGETS.put(companion.m_20148_(), entry);
         return issueLeg(companion, entry);
      }
   }

   public static void cancel(CompanionEntity companion) {
      TARGETS.remove(companion.m_20148_());
   }

   public static boolean active(CompanionEntity companion) {
      return TARGETS.containsKey(companion.m_20148_());
   }

   public static void tick(CompanionEntity companion) {
      Target entry = TARGETS.get(companion.m_20148_());
      if (entry != null && !companion.m_9236_().m_5776_()) {
         // Throttles legs to one per 5 level ticks; lastCommand is set only when a leg is issued.
         if (companion.m_9236_().m_46467_() - entry.lastCommand < 5L) {
            return;
         }

         double distance = companion.m_20275_(entry.target.m_123341_() + 0.5, entry.target.m_123342_(), entry.target.m_123343_() + 0.5);
         if (distance <= 9.0) {
            TARGETS.remove(companion.m_20148_());
            return;
         }

         // The next leg waits for the current task to end, so it is computed from where the
         // companion actually got to.
         if (TaskManager.isActive(companion)) {
            return;
         }

         issueLeg(companion, entry);
      }
   }

   private static String issueLeg(CompanionEntity companion, Target entry) {
      double dx = entry.target.m_123341_() + 0.5 - companion.m_20185_();
      double dz = entry.target.m_123343_() + 0.5 - companion.m_20189_();
      double length = Math.sqrt(dx * dx + dz * dz);
      // Within 14 horizontal blocks the final target is sent directly and the move task carries
      // it from here, so the travel target is dropped and a failed move is not sent again.
      if (length <= 14.0) {
         TARGETS.remove(companion.m_20148_());
         return TaskManager.move(companion, entry.target);
      }

      // Farther targets are approached in legs of at most 64 blocks.
      double scale = Math.min(LEG / length, 1.0);
      // Beyond 64 blocks, the leg is cut to 64 along the same heading: a target 200 east gives
      // scale 0.32 and a point 64 east. Between 14 and 64, scale caps at 1 and the leg lands on
      // the target's x and z. In both cases y is the companion's own; the target's y is used only
      // for the direct final move.
      int x = (int)Math.floor(companion.m_20185_() + dx * scale);
      int z = (int)Math.floor(companion.m_20189_() + dz * scale);
      int y = companion.m_20183_().m_123342_();
      BlockPos leg = new BlockPos(x, y, z);

      // Stamped before the move call, so tick's 5-tick wait counts from this leg.
      entry.lastCommand = companion.m_9236_().m_46467_();
      String result = TaskManager.move(companion, leg);
      if (!result.startsWith("STARTED")) {
         // A failed or refused leg drops the travel target so tick stops retrying.
         TARGETS.remove(companion.m_20148_());
         return result + " structure_target=" + entry.structure + " final=" + entry.target;
      } else {
         return result + " structure_target=" + entry.structure + " final=" + entry.target;
      }
   }

   private StructureTravelController() {
   }

   /**
    * Holds the final position, a label used only in returned messages, and the game time of the
    * last leg.
    */
   private static final class Target {
      final BlockPos target;
      final String structure;
      long lastCommand;

      Target(BlockPos target, String structure) {
         this.target = target;
         this.structure = structure;
      }
   }
}
