/*
 * Sends an otherwise idle companion to defend its owner, checking every 10th tick, skipped when
 * the level's m_5776_ is true. It fires when the owner's m_21223_ is at most 35% of m_21233_ and a
 * living Monster inside a 10-block inflation of the owner's box targets the owner. The companion
 * then targets the nearest such monster, drops its task, requests navigation and records the event
 * in state, memory and skills.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.autonomy.NavigationArbiter;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.state.SkillProgression;
import com.eldetix.npcmind.task.TaskManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;

public final class EmergencyController {
    /**
     * Keyed by owner UUID, so all companions of one owner share the 100-tick cooldown; clear
     * removes an owner's entry.
     */
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    private EmergencyController() {
    }

    public static void tick(CompanionEntity c) {
        if (c.m_9236_().m_5776_() || c.f_19797_ % 10 != 0) {
            return;
        }
        if (!(c.getOwnerPlayer() instanceof ServerPlayer p)) {
            return;
        }
        if (c.m_5448_() != null && c.m_5448_().m_6084_()) {
            return;
        }
        if (p.m_21223_() > p.m_21233_() * 0.35) {
            return;
        }
        // Among matching monsters, the one with the least m_20280_ to the owner wins.
        Monster target = p.m_284548_().m_6443_(Monster.class, p.m_20191_().m_82400_(10.0), e -> e.m_6084_() && e.m_5448_() == p).stream().min((a, b) -> Double.compare(p.m_20280_(a), p.m_20280_(b))).orElse(null);
        if (target == null) {
            return;
        }
        long now = p.m_284548_().m_46467_();
        // The default now−100 makes the first check differ by exactly 100, which passes.
        if (now - LAST.getOrDefault(p.m_20148_(), now - 100L) < 100L) {
            return;
        }
        LAST.put(p.m_20148_(), now);
        c.getCompanionState().dangerEvent();
        c.getWorldMemory().failure("owner emergency: hp=" + p.m_21223_() + " attacking_threat=" + target.m_6095_().m_204041_().m_205785_().m_135782_());
        TaskManager.cancelCurrentTask(c);
        c.m_6710_(target);
        NavigationArbiter.request(c, target, "emergency", 900, 1.25D);
        c.say("صحتك منخفضة وهناك أعداء قريبون. سأغطي انسحابك الآن.");
        c.getSkills().add(SkillProgression.Skill.SURVIVAL, 2);
    }

    public static void clear(UUID id) {
        LAST.remove(id);
    }
}
