/*
 * Builds a REAL_LOCATION report for the companion's current block. It covers block and fractional
 * coordinates, dimension, biome, weather, the m_46461_ value, light, the blocks below and above,
 * and a count of hostiles within 16 blocks. It also reports the nearest other living entity and
 * the ground block at eight compass points three blocks away. Every value is read from the
 * companion's level at call time and written as key=value lines, with the compass samples joined
 * by semicolons on the last line.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Gives the model real, dynamic coordinates and local world facts.
 */
public final class LocationTool implements AITool {

    @Override public String name() { return "describe_location"; }

    @Override public String description() {
        return "ينظر حول المرافق من العالم الحقيقي ويعيد إحداثياته الدقيقة، البعد، المنطقة الحيوية، الطقس، الضوء، التضاريس، وأقرب كيانات مفيدة.";
    }

    @Override public String schema() { return "{}"; }

    @Override
    public String execute(CompanionEntity companion, ServerPlayer player, String argumentsJson) {
        // Runs only on a server-side level; otherwise it returns FAILED before reading anything.
        if (companion.m_9236_().m_5776_()) return "FAILED client_side";
        Level level = companion.m_9236_();
        BlockPos pos = companion.m_20183_();
        // Biome falls back to unknown when the optional key is absent.
        String biome = level.m_204166_(pos).m_203543_()
                .map(k -> k.m_135782_().toString())
                .orElse("unknown");
        String dim = level.m_46472_().m_135782_().toString();
        // Thunder is tested first, so a thunderstorm reports thunder rather than rain.
        String weather = level.m_46470_() ? "thunder" : level.m_46471_() ? "rain" : "clear";
        String below = level.m_8055_(pos.m_7495_()).m_60734_().m_7705_();
        String above = level.m_8055_(pos.m_7494_()).m_60734_().m_7705_();

        StringBuilder b = new StringBuilder();
        b.append("REAL_LOCATION\n");
        b.append("exact_block_position=").append(pos.m_123341_()).append(',').append(pos.m_123342_()).append(',').append(pos.m_123343_()).append('\n');
        b.append("exact_xyz=")
                .append(String.format(java.util.Locale.ROOT, "%.3f,%.3f,%.3f",
                        companion.m_20185_(), companion.m_20186_(), companion.m_20189_()))
                .append('\n');
        b.append("dimension=").append(dim).append('\n');
        b.append("biome=").append(biome).append('\n');
        b.append("weather=").append(weather).append(", day=").append(level.m_46461_()).append('\n');
        b.append("light=").append(level.m_46803_(pos)).append('\n');
        b.append("surface_block=").append(below).append(", block_above=").append(above).append('\n');
        // Counts only Monster instances passing m_6084_ inside a box grown by 16 on every side.
        b.append("nearby_hostiles=")
                .append(level.m_6443_(Monster.class, companion.m_20191_().m_82400_(16), e -> e.m_6084_()).size())
                .append('\n');

        // The companion itself is excluded, the candidate with the lowest m_20280_ value wins, and
        // the printed distance comes from m_20270_.
        LivingEntity nearest = level.m_6443_(LivingEntity.class,
                        companion.m_20191_().m_82400_(16), e -> e != companion && e.m_6084_())
                .stream().min(Comparator.comparingDouble(companion::m_20280_)).orElse(null);
        if (nearest != null) {
            b.append("nearest_living=").append(nearest.m_6095_().m_204041_().m_205785_().m_135782_())
                    .append(" pos=").append(nearest.m_20183_().m_123341_()).append(',')
                    .append(nearest.m_20183_().m_123342_()).append(',')
                    .append(nearest.m_20183_().m_123343_())
                    .append(" distance=").append(String.format(java.util.Locale.ROOT, "%.1f", companion.m_20270_(nearest)))
                    .append('\n');
        }
        // Offsets are {dx, dz}, paired by index with names; negative z is north and positive x is
        // east, so north_east becomes (+3, -3) after scaling by 3.
        int[][] dirs = {{0,-1},{1,-1},{1,0},{1,1},{0,1},{-1,1},{-1,0},{-1,-1}};
        String[] names = {"north","north_east","east","south_east","south","south_west","west","north_west"};
        for (int i = 0; i < dirs.length; i++) {
            // Each sample keeps the companion's y, and the reported block is the one beneath that
            // point, followed by its x,z.
            BlockPos q = pos.m_7918_(dirs[i][0] * 3, 0, dirs[i][1] * 3);
            b.append(names[i]).append('=').append(level.m_8055_(q.m_7495_()).m_60734_().m_7705_())
                    .append('@').append(q.m_123341_()).append(',').append(q.m_123343_()).append(';');
        }
        return b.toString();
    }
}
