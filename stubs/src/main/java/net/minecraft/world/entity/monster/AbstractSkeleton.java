// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Shoots arrows at its target from up to 15 blocks (one every 40 ticks), walking closer when out of range or sight. */
public abstract class AbstractSkeleton extends Monster {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
    }

    @Override
    protected Goal createAttackGoal() {
        return new BowAttackGoal(this);
    }

    public void performRangedAttack(LivingEntity target) {
        // Power is fixed at 1.0; vanilla scales it by how long the bow was drawn.
        AbstractArrow arrow = ProjectileUtil.m_37300_(this, ItemStack.f_41583_, 1.0F);
        double dx = target.m_20185_() - m_20185_();
        double dy = target.m_20227_(0.3333333333333333D) - arrow.m_20186_();
        double dz = target.m_20189_() - m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        arrow.m_6686_(dx, dy + h * 0.2D, dz, 1.6F, (float) (14 - m_9236_().m_46791_().ordinal() * 4));
        m_21011_(InteractionHand.MAIN_HAND, true);
        m_9236_().m_7967_(arrow);
    }

    private static final class BowAttackGoal extends Goal {
        private final AbstractSkeleton mob;
        private int attackTime;

        BowAttackGoal(AbstractSkeleton mob) {
            this.mob = mob;
            // Unlike vanilla, no bow in hand is needed and the goal neither draws the bow nor
            // strafes; it fires every 40 ticks whenever the target is seen in range.
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = mob.m_5448_();
            return target != null && target.m_6084_();
        }

        @Override
        public void m_8056_() {
            mob.m_21561_(true);
            attackTime = 20;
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
            boolean sees = mob.m_142582_(target);
            boolean inRange = mob.m_20280_(target) <= 15.0D * 15.0D;
            if (sees && inRange) mob.m_21573_().m_26573_();
            else mob.m_21573_().m_5624_(target, 1.0D);
            mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
            if (--attackTime <= 0 && sees && inRange) {
                mob.performRangedAttack(target);
                attackTime = 40;
            }
        }
    }
}
