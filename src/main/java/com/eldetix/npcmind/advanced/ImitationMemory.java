/*
 * Keeps a rolling log of observations in the companion's persistent data, as one list under the
 * NPCMindImitations key. record appends a compound holding the label, the result and the observed
 * stacks, then trims the oldest entries and writes the list back. summary reads the same list and
 * prints its newest entries as "label => result" lines.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public final class ImitationMemory {
   private static final String KEY = "NPCMindImitations";

   public static void record(CompanionEntity companion, String label, ItemStack[] observed, String result) {
      CompoundTag root = companion.getPersistentData();
      ListTag list = root.m_128437_(KEY, 10);
      CompoundTag tag = new CompoundTag();
      tag.m_128359_("label", label);
      // A null result is stored as an empty string, so every entry has a result value for summary
      // to print.
      tag.m_128359_("result", result == null ? "" : result);
      ListTag items = new ListTag();
      if (observed != null) {
         for (ItemStack stack : observed) {
            // Null stacks and stacks for which m_41619_ is true are left out, so items can be
            // empty when nothing qualifies.
            if (stack != null && !stack.m_41619_()) {
               items.add(stack.m_41739_(new CompoundTag()));
            }
         }
      }

      tag.m_128365_("items", items);
      list.add(tag);

      // Keep only the 32 most recent entries.
      while (list.size() > 32) {
         list.remove(0);
      }

      root.m_128365_(KEY, list);
   }

   public static String summary(CompanionEntity companion) {
      ListTag list = companion.getPersistentData().m_128437_(KEY, 10);
      StringBuilder out = new StringBuilder();
      // At most the last eight entries are shown: with 20 stored, i runs from 12 to 19, and with
      // fewer than eight, start stays 0.
      int start = Math.max(0, list.size() - 8);

      for (int i = start; i < list.size(); i++) {
         CompoundTag tag = list.m_128728_(i);
         out.append(tag.m_128461_("label")).append(" => ").append(tag.m_128461_("result")).append('\n');
      }

      return out.toString();
   }

   private ImitationMemory() {
   }
}
