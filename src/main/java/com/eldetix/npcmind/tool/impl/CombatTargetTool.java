/*
 * Turns a mode argument into a fight for the companion, or ends one. Stopping clears the target,
 * halts navigation and finishes the combat_target task right away. Other modes choose a
 * LivingEntity, set friendly combat and the target, stop following and navigation, face the target
 * and register a TaskManager wait, so the reply is only STARTED.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.advanced.BodyguardController;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;

/** Focused, player-requested combat. The owner may be targeted as a friendly duel/spar. */
public final class CombatTargetTool implements AITool {
    @Override public String name() { return "combat_target"; }
    @Override public String description() { return "Player-directed combat. mode=owner means fight/spar with the player; mode=nearest_hostile attacks the nearest hostile monster; mode=target attacks target_uuid; mode=stop ends explicit combat. This is a friend interaction, so owner targeting is allowed."; }
    @Override public String schema() { return "{\"mode\":\"owner|player|spar|nearest_hostile|target|stop|cancel\",\"target_uuid\":\"optional entity UUID\"}"; }
    @Override public String execute(CompanionEntity c, ServerPlayer owner, String args) {
        // A blank mode falls through to nearest_hostile, and so does any unmatched one, so
        // mode=attack targets the nearest monster.
        String mode=JsonArgs.string(args,"mode"); if(mode.isBlank()) mode="nearest_hostile";
        // stop, cancel and an Arabic synonym all end combat; follow stays disabled afterwards,
        // since nothing here turns it back on.
        if(mode.equalsIgnoreCase("stop") || mode.equalsIgnoreCase("cancel") || mode.equalsIgnoreCase("اتركه")) {
            c.setFriendlyCombat(false); c.m_6710_(null); c.setFollowEnabled(false); c.m_21573_().m_26573_(); TaskManager.finish(c, "combat_target", "SUCCESS combat_stopped"); return "SUCCESS combat_stopped";
        }
        LivingEntity target=null;
        if(mode.equalsIgnoreCase("owner") || mode.equalsIgnoreCase("player") || mode.equalsIgnoreCase("spar")) target=owner;
        else if(mode.equalsIgnoreCase("target")) {
            String raw=JsonArgs.string(args,"target_uuid");
            // The entity must be living, other than the companion and pass m_6084_. A malformed
            // UUID is caught and ends as target_uuid_not_found_or_not_living.
            try { UUID id=UUID.fromString(raw); Entity e=((ServerLevel)c.m_9236_()).m_8791_(id); if(e instanceof LivingEntity l && l.m_6084_() && e != c) target=l; }
            catch(IllegalArgumentException ignored) { }
            if(target == null) return "FAILED target_uuid_not_found_or_not_living";
        } else target=c.m_9236_().m_6443_(LivingEntity.class, new AABB(c.m_20183_()).m_82400_(16), e -> e != c && e.m_6084_() && e instanceof Monster).stream()
                .min(Comparator.comparingDouble(c::m_20280_)).orElse(null);
        // In the default branch, only Monster instances inside the companion's box grown by 16 are
        // candidates, and the one with the smallest m_20280_ value is chosen; none found ends
        // here.
        if(target == null) return "FAILED no_combat_target";
        // BodyguardController's entry for this companion is cleared before the new target is set.
        // Friendly combat is set true for every target, monsters included, which the reply echoes
        // as friendly=true.
        BodyguardController.clear(c.m_20148_()); c.setFriendlyCombat(true); c.m_6710_(target); c.setFollowEnabled(false); c.m_21573_().m_26573_(); c.m_21563_().m_24960_(target, 30f, 30f);
        // The agent loop waits on TaskManager for a STARTED result; the fight hands in how it ended.
        TaskManager.await(c, "combat_target", 600);
        return "STARTED combat target=" + target.m_20148_() + " mode=" + mode + " friendly=true";
    }
}
