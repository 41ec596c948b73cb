// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Flies with drag 0.99 and gravity 0.05, sticks in the first solid block, hurts the first entity on its path. */
public abstract class AbstractArrow extends Projectile {
    private static final int GROUND_LIFETIME = 1200;
    private double baseDamage = 2.0D;
    private boolean critArrow;
    private boolean inGround;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
        setOwner(shooter);
    }

    public void m_36745_(LivingEntity shooter, float power) {
        // No enchantments are read, so Power, Punch and Flame add nothing here, unlike Minecraft.
        baseDamage = power * 2.0D + m_217043_().m_188583_() * 0.25D + shooter.m_9236_().m_46791_().ordinal() * 0.11D;
    }

    public void m_36762_(boolean crit) {
        critArrow = crit;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Once stuck, the arrow stays put even if its block is broken, whereas Minecraft's arrow
        // starts falling again; it also loses no extra speed in water here.
        if (inGround) {
            if (++life >= GROUND_LIFETIME) m_146870_();
            return;
        }
        Level level = m_9236_();
        Vec3 start = m_20182_();
        Vec3 v = m_20184_();
        double length = v.length();
        int steps = Math.max(1, (int) Math.ceil(length / 0.25D));
        for (int i = 1; i <= steps; i++) {
            Vec3 p = start.add(v.scale((double) i / steps));
            if (!level.m_5776_() && hitEntityAt(p, length)) return;
            if (level.isSolidAt(new BlockPos((int) Math.floor(p.f_82479_), (int) Math.floor(p.f_82480_), (int) Math.floor(p.f_82481_)))) {
                m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
                m_20256_(Vec3.f_82478_);
                inGround = true;
                critArrow = false;
                return;
            }
        }
        m_6034_(start.f_82479_ + v.f_82479_, start.f_82480_ + v.f_82480_, start.f_82481_ + v.f_82481_);
        m_20256_(new Vec3(v.f_82479_ * 0.99D, v.f_82480_ * 0.99D - 0.05D, v.f_82481_ * 0.99D));
        if (m_20186_() < level.m_141937_() - 64) m_146870_();
    }

    private boolean hitEntityAt(Vec3 p, double speed) {
        Entity owner = m_19749_();
        AABB box = new AABB(p.f_82479_, p.f_82480_, p.f_82481_, p.f_82479_, p.f_82480_, p.f_82481_).m_82400_(0.3D);
        for (Entity e : m_9236_().m_45933_(this, box)) {
            if (!(e instanceof LivingEntity) || !e.m_6084_() || e == owner || e.m_5833_()) continue;
            if (!e.m_20191_().m_82400_(0.3D).contains(p)) continue;
            int damage = (int) Math.ceil(Math.max(0.0D, speed * baseDamage));
            if (critArrow) damage += m_217043_().m_188503_(damage / 2 + 2);
            e.m_6469_(damageSource(owner), damage);
            m_146870_();
            return true;
        }
        return false;
    }

    private DamageSource damageSource(Entity owner) {
        return m_269291_().m_269418_(this, owner);
    }
}
