/*
 * Records what surrounds the companion in its world memory, on the server side, and only when the
 * counter f_19797_ is a multiple of 40. Each pass stores the companion's position in its
 * dimension, then counts villagers, monsters and item entities around it. Only counts above zero
 * are stored, plus a portal note when the block at the position matches.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;

public final class WorldObservation {
    private WorldObservation() {}
    public static void tick(CompanionEntity companion) {
        if (companion.m_9236_().m_5776_() || companion.f_19797_ % 40 != 0 || !(companion.m_9236_() instanceof ServerLevel level)) return;
        BlockPos pos = companion.m_20183_();
        String dim = level.m_46472_().m_135782_().toString();
        companion.getWorldMemory().observe("location", dim, pos, "companion position", level.m_46467_());
        // Villagers and monsters are searched in a box grown by 24, item drops in one grown by 16,
        // each filtered by m_6084_.
        int villagers = level.m_6443_(Villager.class, companion.m_20191_().m_82400_(24), e -> e.m_6084_()).size();
        int monsters = level.m_6443_(Monster.class, companion.m_20191_().m_82400_(24), e -> e.m_6084_()).size();
        int drops = level.m_6443_(ItemEntity.class, companion.m_20191_().m_82400_(16), e -> e.m_6084_()).size();
        if (villagers > 0) companion.getWorldMemory().observe("villagers", dim, pos, "count=" + villagers, level.m_46467_());
        if (monsters > 0) companion.getWorldMemory().observe("threats", dim, pos, "hostiles=" + monsters, level.m_46467_());
        if (drops > 0) companion.getWorldMemory().observe("items", dim, pos, "drops=" + drops, level.m_46467_());
        if (level.m_8055_(pos).m_60713_(Blocks.f_50142_)) companion.getWorldMemory().observe("portal", dim, pos, "nether_portal", level.m_46467_());
    }
}
