/*
 * Checks three start-up behaviours on StandInWorld's shared server. Loading the mod registers the
 * companion entity type and reads the config that StandInWorld writes. MemoryStore writes an
 * owner's note to a per-player .dat file when the player list removes them and reads it back when
 * they are added again. InputNormalizer trims text and collapses its whitespace.
 */
package com.eldetix.npcmind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldetix.npcmind.ai.InputNormalizer;
import com.eldetix.npcmind.api.NPCMindAPI;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.entity.ModEntities;
import com.eldetix.npcmind.memory.MemoryStore;

import java.nio.file.Files;

import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ModStartTest {

    @Test
    void loadedModRegistersCompanionWithAttributesAndReadsConfig() {
        // The one-element array lets the server-thread lambda inside ownerWithCompanion hand the
        // new companion back to this thread.
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.ownerWithCompanion(-40, -40, c);
        assertEquals("npcmind:companion", ForgeRegistries.ENTITY_TYPES.getKey(ModEntities.COMPANION.get()).toString());
        assertTrue(NPCMindAPI.isLoaded());
        assertSame(ModEntities.COMPANION.get(), NPCMindAPI.companionEntityType());
        assertEquals(20.0f, c[0].m_21233_());
        // 60 is the groqMaxRequestsPerMinute value StandInWorld writes into npcmind-common.toml;
        // that file has no model line, so the model id checked next does not come from it.
        assertEquals(60, Config.GROQ_MAX_REQUESTS_PER_MINUTE.get());
        assertEquals("openai/gpt-oss-120b", Config.GROQ_MODEL.get());
    }

    @Test
    void memoryIsSavedAtLogOutAndLoadedAtLogIn() {
        StandInWorld.Owner owner = StandInWorld.onServer(() -> StandInWorld.owner(StandInWorld.SERVER, StandInWorld.LEVEL, -40, 40));
        StandInWorld.onServer(() -> { MemoryStore.add(owner, "the base is by the river"); StandInWorld.SERVER.m_6846_().removePlayer(owner); return null; });
        assertTrue(Files.exists(StandInWorld.SERVER.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_)
                .resolve("npcmind_memory").resolve(owner.m_20148_() + ".dat")));
        // Once removePlayer has run, the context no longer holds the note, so a match after
        // addPlayer shows it was read back from the .dat file.
        assertFalse(MemoryStore.context(owner).contains("river"));
        String back = StandInWorld.onServer(() -> { StandInWorld.SERVER.m_6846_().addPlayer(owner); return MemoryStore.context(owner); });
        assertTrue(back.contains("the base is by the river"), back);
    }

    @Test
    void chatTextIsTrimmedWithSpacesCollapsed() {
        assertEquals("", InputNormalizer.normalize(null));
        // The tab, the newline and the runs of spaces each become one space, and both ends are
        // trimmed; the Arabic words pass through unchanged.
        assertEquals("اكسر الحجر at 2 64 0", InputNormalizer.normalize("  اكسر \t الحجر\n at  2 64 0 "));
    }
}
