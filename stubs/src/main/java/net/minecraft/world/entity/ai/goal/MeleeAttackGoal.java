// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Chases the mob's target and hits it when in reach, once every 20 ticks. */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private int repathDelay;
    private int attackCooldown;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Vanilla also needs a path to the target, or the target within reach, and checks at most
        // once per 20 ticks; here any live, non-spectator target starts it.
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_() && !target.m_5833_();
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_5624_(mob.m_5448_(), speedModifier);
        mob.m_21561_(true);
        repathDelay = 0;
        attackCooldown = 0;
    }

    @Override
    public void m_8041_() {
        mob.m_21561_(false);
        mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        if (--repathDelay <= 0) {
            repathDelay = 4 + mob.m_217043_().m_188503_(7);
            mob.m_21573_().m_5624_(target, speedModifier);
        }
        attackCooldown = Math.max(attackCooldown - 1, 0);
        double width = mob.getBbWidth();
        double targetWidth = target.getBbWidth();
        double reach = width * 2.0D * width * 2.0D + targetWidth;
        // Vanilla has no 2.0 floor on the squared reach.
        if (attackCooldown <= 0 && mob.m_20280_(target) <= Math.max(reach, 2.0D)) {
            attackCooldown = 20;
            mob.m_21011_(InteractionHand.MAIN_HAND, true);
            mob.m_7327_(target);
        }
    }
}
