/*
 * Counts the warnings an owner receives while a creeper stands 6 blocks from them (owner at z 0.5,
 * creeper at z -5.5) over 250 hand-driven ticks of a private server. The test expects exactly two
 * warnings, which fits one early warning plus one 200 ticks later, with no room for a third. The
 * companion, placed at (40.5, 40.5) with following off, is hypot(40, 40) ≈ 56.6 blocks from the
 * owner.
 */
package com.eldetix.npcmind;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eldetix.npcmind.entity.CompanionEntity;

import java.nio.file.Files;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class ThreatMonitorTest {

    @Test
    void aCreeperBehindTheOwnerIsWarnedOncePer200Ticks() throws Exception {
        // A server of its own, ticked by hand on this thread, so the count of ticks is exact.
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("threat"));
        ServerLevel level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        StandInWorld.floor(level);
        StandInWorld.Owner owner = StandInWorld.owner(server, level, 0.5, 0.5);
        CompanionEntity companion = StandInWorld.companion(level, owner, 40.5, 40.5);
        companion.setFollowEnabled(false);
        Creeper creeper = EntityType.CREEPER.create(level);
        level.m_7967_(creeper);
        for (int tick = 0; tick < 250; tick++) {
            // The positions and m_146922_(0f) are reapplied before every tick, so movement during
            // a tick cannot change the setup being measured.
            owner.m_6034_(0.5, 64, 0.5);
            owner.m_146922_(0f);
            creeper.m_6034_(0.5, 64, -5.5);
            server.tickServer();
        }
        // Only lines that start with the companion prefix and the warning word are counted.
        assertEquals(2, owner.lines.stream().filter(l -> l.startsWith("<AI Companion> تحذير")).count(), owner.lines.toString());
    }
}
