/*
 * On the server, every 200 ticks and only while m_5448_ is null and m_6117_ is false, this prunes
 * a companion's inventory. The first pass drops armor that scores well below the piece worn in the
 * matching slot. Then swords and bows or crossbows are ranked by EquipmentAnalyzer.combatScore and
 * counted, and when no slot is empty, unenchanted extras beyond the two best swords and one best
 * ranged weapon are dropped. Each removal calls drop and then clears the slot, and m_6596_ runs
 * once at the end of every pass.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public final class InventoryIntelligence {
   private static final int PERIOD = 200;

   public static void tick(CompanionEntity companion) {
      if (!companion.m_9236_().m_5776_() && companion.f_19797_ % PERIOD == 0) {
         if (companion.m_5448_() == null && !companion.m_6117_()) {
            Container inv = companion.getCompanionInventory();

            // When the inventory is full, drop unenchanted armor clearly worse than what is worn.
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
               ItemStack current = companion.m_6844_(slot);
               double currentScore = EquipmentAnalyzer.armorScore(current, slot);

               for (int i = 0; i < inv.m_6643_(); i++) {
                  ItemStack stack = inv.m_8020_(i);
                  if (!stack.m_41619_() && stack.m_41720_() instanceof ArmorItem) {
                     double score = EquipmentAnalyzer.armorScore(stack, slot);
                     // All four conditions must hold: a non-negative score for this slot, a worn
                     // piece that beats it by more than 2 (worn 10 drops a 7.5 but keeps an 8), no
                     // enchantments, and no empty slot. Fullness is checked again for each stack,
                     // so the slot freed by the first drop protects every later candidate.
                     if (score >= 0.0 && currentScore > score + 2.0 && EnchantmentHelper.m_44831_(stack).isEmpty() && isInventoryFull(inv)) {
                        drop(companion, stack);
                        // drop spawns only a copy, so clearing the slot here is what removes the
                        // original.
                        inv.m_6836_(i, ItemStack.f_41583_);
                     }
                  }
               }
            }

            int bestSword = -1;
            int secondSword = -1;
            double bestSwordScore = -1.0;
            double secondSwordScore = -1.0;
            int bestRanged = -1;
            double bestRangedScore = -1.0;

            for (int ix = 0; ix < inv.m_6643_(); ix++) {
               ItemStack stack = inv.m_8020_(ix);
               if (!stack.m_41619_()) {
                  if (stack.m_41720_() instanceof SwordItem) {
                     double score = EquipmentAnalyzer.combatScore(stack, false);
                     // Two-place ranking: a new best pushes the old best to second, and anything
                     // else only has to beat the second. Scores 5, 7, 6 end with best at index 1
                     // (7) and second at index 2 (6). On a tie with the best, the later item can
                     // only become second.
                     if (score > bestSwordScore) {
                        secondSwordScore = bestSwordScore;
                        secondSword = bestSword;
                        bestSwordScore = score;
                        bestSword = ix;
                     } else if (score > secondSwordScore) {
                        secondSwordScore = score;
                        secondSword = ix;
                     }
                  }

                  if (stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem) {
                     double score = EquipmentAnalyzer.combatScore(stack, true);
                     // Only one ranged weapon is ranked, so every other bow or crossbow is a drop
                     // candidate.
                     if (score > bestRangedScore) {
                        bestRangedScore = score;
                        bestRanged = ix;
                     }
                  }
               }
            }

            // Totals are taken in their own pass so the drop loop knows how many of each kind
            // exist and can stop once the limits are met.
            int swordCount = 0;
            int rangedCount = 0;

            for (int ix = 0; ix < inv.m_6643_(); ix++) {
               ItemStack stack = inv.m_8020_(ix);
               if (!stack.m_41619_()) {
                  if (stack.m_41720_() instanceof SwordItem) {
                     swordCount++;
                  }

                  if (stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem) {
                     rangedCount++;
                  }
               }
            }

            // Keep the two best swords and the best ranged weapon; drop unenchanted extras.
            if (isInventoryFull(inv)) {
               for (int ix = 0; ix < inv.m_6643_(); ix++) {
                  // Indices from the ranking pass still match, because this loop only clears slots
                  // and never moves items; an unset index of -1 matches no slot.
                  if (ix != bestSword && ix != secondSword && ix != bestRanged) {
                     ItemStack stack = inv.m_8020_(ix);
                     if (!stack.m_41619_() && EnchantmentHelper.m_44831_(stack).size() <= 0) {
                        // Fullness was checked once before this loop, so every eligible extra goes
                        // in one pass: four unenchanted swords lose the two unranked ones as
                        // swordCount falls from 4 to 2. Enchanted extras are kept but still count
                        // toward the total.
                        if (stack.m_41720_() instanceof SwordItem && swordCount > 2) {
                           drop(companion, stack);
                           inv.m_6836_(ix, ItemStack.f_41583_);
                           swordCount--;
                        } else if ((stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem) && rangedCount > 1) {
                           drop(companion, stack);
                           inv.m_6836_(ix, ItemStack.f_41583_);
                           rangedCount--;
                        }
                     }
                  }
               }
            }

            inv.m_6596_();
         }
      }
   }

   // The drop is marked as the companion's own, so its ground pickup does not take it back.
   private static void drop(CompanionEntity companion, ItemStack stack) {
      // The copy is dropped before the caller clears the slot; if m_19983_ returns null, the item
      // is not marked, but the caller still clears the slot.
      ItemEntity dropped = companion.m_19983_(stack.m_41777_());
      if (dropped != null) dropped.m_32052_(companion.m_20148_());
   }

   /**
    * Reports false at the first slot where m_41619_ holds; a container with zero slots counts as
    * full.
    */
   private static boolean isInventoryFull(Container inv) {
      for (int i = 0; i < inv.m_6643_(); i++) {
         if (inv.m_8020_(i).m_41619_()) {
            return false;
         }
      }

      return true;
   }

   private InventoryIntelligence() {
   }
}
