// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/** Picks the nearest living entity of a class within FOLLOW_RANGE as the mob's target (not spectators/creative players). */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    protected final Class<T> targetType;
    private LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType) {
        this.mob = mob;
        this.targetType = targetType;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    private double range() {
        return mob.m_21133_(Attributes.f_22277_);
    }

    private boolean valid(LivingEntity e) {
        if (e == null || e == mob || !e.m_6084_() || e.m_5833_()) return false;
        return !(e instanceof Player p && p.isCreative());
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_217043_().m_188503_(10) != 0) return false;
        target = null;
        double best = Double.MAX_VALUE;
        double r = range();
        // No line-of-sight check is made here, while the vanilla goal can require the mob to see
        // its target before picking it.
        for (T e : mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82377_(r, 4.0D, r), this::valid)) {
            double d = mob.m_20280_(e);
            if (d <= r * r && d < best) {
                best = d;
                target = e;
            }
        }
        return target != null;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity current = mob.m_5448_();
        double r = range();
        return valid(current) && mob.m_20280_(current) <= r * r;
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(target);
    }

    @Override
    public void m_8041_() {
        mob.m_6710_(null);
        target = null;
    }
}
