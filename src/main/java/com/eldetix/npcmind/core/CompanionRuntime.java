/*
 * Drives the server-wide companion loop and builds a text summary of a companion's state. tick
 * advances TaskManager for each level, then runs structure discovery, structure travel and, with
 * an online owner, threat monitoring for each live companion. context combines a WorldSnapshot
 * with the action journal and skill library into one line.
 */
package com.eldetix.npcmind.core;

import com.eldetix.npcmind.NPCMind;
import com.eldetix.npcmind.advanced.StructureTravelController;
import com.eldetix.npcmind.advanced.ThreatMonitor;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;
import com.eldetix.npcmind.tool.impl.StructureSearchTool;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class CompanionRuntime {
    private static long lastSweep;

    public static void tick(MinecraftServer server) {
        if (server == null) return;
        for (ServerLevel level : server.m_129785_()) {
            TaskManager.tick(level);
            // Live companions are first copied into a list, so the per-companion calls below
            // iterate that fixed list rather than the level's entity iterable.
            List<CompanionEntity> actors = new ArrayList<>();
            for (Entity e : level.m_8583_()) if (e instanceof CompanionEntity c && c.m_6084_()) actors.add(c);
            for (CompanionEntity c : actors) {
                StructureSearchTool.pollDiscovery(c);
                StructureTravelController.tick(c);
                // Threat monitoring runs only when the owner resolves to a ServerPlayer.
                if (c.getOwnerPlayer() instanceof ServerPlayer owner) ThreatMonitor.tick(owner, c);
            }
        }
        // Logs a heartbeat only when m_129921_ is a multiple of 1200.
        if (server.m_129921_() % 1200 == 0) NPCMind.LOG.debug("[NPCMind] runtime heartbeat");
    }

    public static WorldSnapshot observe(CompanionEntity c, ServerPlayer owner) { return WorldSnapshot.capture(c, owner); }

    public static String context(CompanionEntity c) {
        // Without an online owner only a compact offline marker is returned.
        if (c.getOwnerPlayer() instanceof ServerPlayer sp) {
            WorldSnapshot w = observe(c, sp);
            // The empty query makes SkillLibrary return its top five skills unfiltered, and recent
            // is already capped at 1800 characters.
            return "pos=" + w.position() + " hp=" + w.health() + " food=" + w.food() + " sat=" + w.saturation() + " hostiles=" + w.nearbyHostiles() + " task=" + w.taskStatus() + " recent=" + ActionJournal.recent(c.m_20148_()) + " skills=" + SkillLibrary.retrieve(c, "");
        }
        return "owner=offline";
    }
    private static CompanionEntity find(MinecraftServer s, UUID id) {
        // Levels are searched in order and the first match wins; null means no level holds a
        // companion with that id.
        for (ServerLevel level : s.m_129785_()) if (level.m_8791_(id) instanceof CompanionEntity c) return c;
        return null;
    }
    private CompanionRuntime() {}
}
