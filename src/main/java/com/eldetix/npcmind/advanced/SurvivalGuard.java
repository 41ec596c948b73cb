/*
 * Every 5 ticks on the server, checks a living companion for four hazards: inLava, inFire,
 * drowning and onFireBlock. On a hazard it opens a 20-tick hazard window and cancels the current
 * task through TaskManager.cancelForReflex. It then looks for a nearby escape position with
 * findSafe, sends the companion there through NavigationArbiter and m_6849_, and warns at most
 * once per 200 ticks. Without a hazard it counts the window down and handles a stalled path. The
 * caller keeps one State per companion, and the return value tells whether the window is still
 * open.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.autonomy.NavigationArbiter;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class SurvivalGuard {
   private static final int PERIOD = 5;

   public static boolean tick(CompanionEntity companion, State state) {
      Level level = companion.m_9236_();
      if (!level.m_5776_() && companion.m_6084_() && companion.f_19797_ % PERIOD == 0) {
         boolean inLava = companion.m_20077_();
         boolean inFire = companion.m_6060_() && !companion.m_5825_();
         boolean drowning = companion.m_204029_(FluidTags.f_13131_) && companion.m_20146_() < 120;
         boolean onFireBlock = isFire(level.m_8055_(companion.m_20183_()));
         if (!inLava && !inFire && !drowning && !onFireBlock) {
            if (state.hazardTicks > 0) {
               // After a hazard the window goes 20 → 15 → 10 → 5 → 0, so three clean checks still
               // return true and the fourth returns false.
               state.hazardTicks -= PERIOD;
            }

            // Jump, then give up on the path, if barely moving while navigating.
            boolean wantsToMove = !companion.m_21573_().m_26571_();
            Vec3 now = companion.m_20182_();
            if (wantsToMove && now.m_82557_(state.lastPos) < 0.04) {
               // Each stalled check adds 5. From 40 on, m_24901_ is called whenever m_20096_
               // holds; at 120, after 24 stalled checks, m_26573_ is called and the count resets.
               // Any check with movement also resets it.
               state.stuckTicks += PERIOD;
               if (state.stuckTicks >= 40 && companion.m_20096_()) {
                  companion.m_21569_().m_24901_();
               }

               if (state.stuckTicks >= 120) {
                  companion.m_21573_().m_26573_();
                  state.stuckTicks = 0;
               }
            } else {
               state.stuckTicks = 0;
            }

            // lastPos is updated only on hazard-free checks, so the first check after a hazard
            // compares against the position saved before it.
            state.lastPos = now;
            return state.hazardTicks > 0;
         }

         state.hazardTicks = 20;
         // The reason names lava first, then drowning, then fire.
         TaskManager.cancelForReflex(companion, inLava ? "lava" : drowning ? "drowning" : "fire");
         if (inLava || drowning) {
            // m_6710_(null) is called only for lava or drowning; fire alone leaves it alone.
            companion.m_6710_(null);
         }

         if (companion.m_6117_() && !companion.isEating()) {
            companion.m_5810_();
         }

         // Water is avoided in lava or on a fire block; a companion burning elsewhere runs for water.
         BlockPos safe = findSafe(companion, inLava || onFireBlock, inFire);
         if (safe != null) {
            NavigationArbiter.request(companion, safe, "survival", 1000, 1.4);
            companion.m_21566_().m_6849_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5, 1.4);
         }

         // && binds tighter than ||, so this means inLava, or drowning while m_20069_ holds.
         if (inLava || drowning && companion.m_20069_()) {
            companion.m_21569_().m_24901_();
         }

         // Only one message is chosen, and onFireBlock alone updates lastWarn without saying
         // anything, which still starts a new 200-tick wait.
         if (companion.f_19797_ - state.lastWarn > 200L) {
            state.lastWarn = companion.f_19797_;
            if (inLava) {
               companion.say("Warning: I am in danger!");
            } else if (drowning) {
               companion.say("I am in danger!");
            } else if (inFire) {
               companion.say("أحترق! أدور على ماي.");
            }
         }

         return true;
      } else {
         return state.hazardTicks > 0;
      }
   }

   private static boolean isFire(BlockState blockState) {
      return blockState.m_204336_(BlockTags.f_13076_);
   }

   /**
    * Scans dx and dz from -7 to 7 and dy from -3 to 3, and keeps the lowest score: squared
    * horizontal distance plus twice the squared height difference. When water is preferred and not
    * forbidden, a waterFeet spot skips isStandable and gets 20 off its score, so water 4 blocks
    * away (16 - 20 = -4) beats dry ground next door (1). On ties the first spot found wins, and
    * null means no spot qualified.
    */
   private static BlockPos findSafe(CompanionEntity companion, boolean dontTouchWater, boolean preferWater) {
      Level level = companion.m_9236_();
      BlockPos origin = companion.m_20183_();
      BlockPos best = null;
      double bestScore = Double.MAX_VALUE;
      int radius = 7;

      for (int dx = -radius; dx <= radius; dx++) {
         for (int dz = -radius; dz <= radius; dz++) {
            for (int dy = -3; dy <= 3; dy++) {
               BlockPos pos = origin.m_7918_(dx, dy, dz);
               double score = dx * dx + dz * dz + dy * dy * 2.0;
               boolean waterFeet = level.m_6425_(pos).m_205070_(FluidTags.f_13131_) && !level.m_6425_(pos.m_7494_()).m_205070_(FluidTags.f_13132_);
               if (preferWater && !dontTouchWater && waterFeet) {
                  score -= 20.0;
               } else if (!isStandable(level, pos)) {
                  continue;
               }

               if (score < bestScore) {
                  bestScore = score;
                  best = pos;
               }
            }
         }
      }

      return best;
   }

   /**
    * Qualifies only when the feet and head fluid states pass m_76178_ and their collision shapes
    * pass m_83281_. The feet block must be neither fire-tagged nor Blocks.f_50128_, and the floor
    * must be neither f_50450_ nor f_50128_, pass m_76178_, and pass m_60783_ facing UP.
    */
   private static boolean isStandable(Level level, BlockPos feet) {
      BlockPos below = feet.m_7495_();
      if (level.m_6425_(feet).m_76178_() && level.m_6425_(feet.m_7494_()).m_76178_()) {
         if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_()) {
            return false;
         } else if (!level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()) {
            return false;
         } else if (!isFire(level.m_8055_(feet)) && !level.m_8055_(feet).m_60713_(Blocks.f_50128_)) {
            BlockState floor = level.m_8055_(below);
            if (!floor.m_60713_(Blocks.f_50450_) && !floor.m_60713_(Blocks.f_50128_)) {
               if (!level.m_6425_(below).m_76178_()) {
                  return false;
               } else {
                  return floor.m_60783_(level, below, Direction.UP);
               }
            } else {
               return false;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   private SurvivalGuard() {
   }

   /**
    * Per-companion state that the caller must keep across calls; tick reads and updates every
    * field.
    */
   public static final class State {
      Vec3 lastPos = Vec3.f_82478_;
      int stuckTicks;
      int hazardTicks;
      // Starts 200 ticks back, so a companion in danger in its first 10 seconds is warned too.
      long lastWarn = -200L;
   }
}
