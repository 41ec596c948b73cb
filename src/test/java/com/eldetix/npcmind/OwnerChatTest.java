/*
 * Sends one padded chat request through the companion's ask and waits until the owner hears the
 * final answer. Along the way the owner must also receive the action-bar thinking notice, the
 * mining progress line and the tool result. The block state at (23, 64, 0) must pass m_60795_
 * afterwards. The companion's log file must record the message after whitespace normalisation.
 */
package com.eldetix.npcmind;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldetix.npcmind.entity.CompanionEntity;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class OwnerChatTest {

    @Test
    void mineRequestRunsTheChosenToolAndEndsWithAFinalAnswer() throws Exception {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = StandInWorld.ownerWithCompanion(20.5, 0.5, c);
        BlockPos stone = new BlockPos(23, 64, 0);
        StandInWorld.onServer(() -> StandInWorld.LEVEL.m_46597_(stone, Blocks.f_50069_.m_49966_()));
        StandInWorld.onServer(() -> { c[0].ask("  mine the block   at 23 64 0 "); return null; });
        // Up to 40 seconds for the model round trips and the mining; the wait ends as soon as any
        // received line contains "Done.".
        StandInWorld.waitFor(() -> owner.heard("Done."), 40_000, "the final answer");
        assertTrue(owner.heard("[action bar] Thinking..."), owner.lines.toString());
        assertTrue(owner.heard("Mining started."), owner.lines.toString());
        assertTrue(owner.heard("result=SUCCESS mined"), owner.lines.toString());
        assertTrue(StandInWorld.onServer(() -> StandInWorld.LEVEL.m_8055_(stone).m_60795_()));
        // One log file per companion, named by its UUID, under the temporary game directory that
        // StandInWorld creates.
        Path log = StandInWorld.GAME_DIR.resolve("logs/npcmind/companions/" + c[0].m_20148_() + ".log");
        assertTrue(Files.readString(log).contains("owner message = \"mine the block at 23 64 0\""));
    }
}
