/*
 * Captures a companion's state at one moment so that two captures can be compared by WorldDiff.
 * The snapshot records position, health, food, counts of non-empty slots and nearby monsters,
 * several status flags, TaskManager's status and the tick. The inventory is reduced to a hex hash
 * of a per-slot string, so changes in item, count or tag show up without the snapshot holding the
 * items.
 */
package com.eldetix.npcmind.core;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;

/** Immutable grounded state used to verify action and task outcomes. */
public record WorldSnapshot(BlockPos position, float health, int food, float saturation, int inventoryItems,
                            String inventorySignature,
                            int nearbyHostiles, boolean inWater, boolean onFire, boolean inLava,
                            boolean hasTarget, String taskStatus, long tick) {
    public static WorldSnapshot capture(CompanionEntity c, ServerPlayer owner) {
        int items = 0;
        // Counts occupied slots, not item totals, so a stack of 64 counts as 1.
        for (int i=0;i<c.getCompanionInventory().m_6643_();i++) if (!c.getCompanionInventory().m_8020_(i).m_41619_()) items++;
        StringBuilder inv = new StringBuilder();
        for (int i=0;i<c.getCompanionInventory().m_6643_();i++) {
            ItemStack st = c.getCompanionInventory().m_8020_(i);
            // Each occupied slot is written as index:id x count:tag hash; an item without a tag
            // contributes an empty hash field.
            if (!st.m_41619_()) inv.append(i).append(':').append(st.m_41720_().m_204114_().m_205785_().m_135782_()).append('x').append(st.m_41613_()).append(':').append(st.m_41783_() == null ? "" : st.m_41783_().hashCode()).append(';');
        }
        // Any change of slot, item, count or tag alters this string, and WorldDiff compares its
        // hex hash.
        String signature = Integer.toHexString(inv.toString().hashCode());
        int hostiles = 0;
        for (LivingEntity e : c.m_9236_().m_45976_(LivingEntity.class, c.m_20191_().m_82400_(12))) {
            // Only live Monster instances other than the companion itself are counted in the box
            // queried with 12.
            if (e != c && e.m_6084_() && e instanceof Monster) hostiles++;
        }
        // The tick comes from f_19797_, and hasTarget is true whenever m_5448_ returns anything,
        // live or not.
        return new WorldSnapshot(c.m_20183_(), c.m_21223_(), c.getFoodLevel(), c.getFoodSaturation(), items, signature, hostiles, c.m_20072_(), c.m_6060_(), c.m_20077_(), c.m_5448_() != null, TaskManager.status(c), c.f_19797_);
    }
}
