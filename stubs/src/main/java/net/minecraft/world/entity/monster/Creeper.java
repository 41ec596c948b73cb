// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

/** Swells while its target is within 3 blocks (or once ignited) and explodes after 30 ticks of swelling. */
public class Creeper extends Monster {
    private static final int MAX_SWELL = 30;
    private static final double EXPLOSION_RADIUS = 3.0D;
    private int oldSwell;
    private int swell;
    private int swellDir = -1;
    private boolean ignited;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        // Added ahead of Monster's goals; the vanilla creeper also flees cats and ocelots, which
        // this stub lacks.
        f_21345_.m_25352_(2, new SwellGoal(this));
        super.m_8099_();
    }

    public boolean m_32311_() {
        return ignited;
    }

    public float m_32320_(float partialTick) {
        return (oldSwell + (swell - oldSwell) * partialTick) / (float) (MAX_SWELL - 2);
    }

    @Override
    public boolean m_7327_(Entity target) {
        return true;
    }

    @Override
    public void m_8119_() {
        if (m_6084_()) {
            oldSwell = swell;
            if (ignited) swellDir = 1;
            swell = Math.max(0, swell + swellDir);
            if (swell >= MAX_SWELL) {
                swell = MAX_SWELL;
                explode();
            }
        }
        super.m_8119_();
    }

    /** Hurts living entities within twice the radius (vanilla falloff, full exposure), then the creeper is gone. */
    private void explode() {
        if (m_9236_().m_5776_()) return;
        double reach = EXPLOSION_RADIUS * 2.0D;
        // No blocks break and no knockback is given; a charged creeper's doubled radius and its
        // lingering effect cloud are absent, and only living entities are hurt.
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(reach), e -> e != this && e.m_6084_())) {
            double dist = Math.sqrt(e.m_20275_(m_20185_(), m_20186_(), m_20189_())) / reach;
            if (dist > 1.0D) continue;
            double impact = 1.0D - dist;
            float damage = (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D);
            e.m_6469_(m_269291_().m_269093_(this, this), damage);
        }
        m_146870_();
    }

    private static final class SwellGoal extends Goal {
        private final Creeper creeper;

        SwellGoal(Creeper creeper) {
            this.creeper = creeper;
            m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = creeper.m_5448_();
            return creeper.swellDir > 0 || target != null && creeper.m_20280_(target) < 9.0D;
        }

        @Override
        public void m_8056_() {
            creeper.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = creeper.m_5448_();
            if (target == null || creeper.m_20280_(target) > 49.0D || !creeper.m_142582_(target)) creeper.swellDir = -1;
            else creeper.swellDir = 1;
        }
    }
}
