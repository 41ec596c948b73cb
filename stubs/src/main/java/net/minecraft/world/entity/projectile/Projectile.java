// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity m_19749_() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    /** Aims along (x, y, z) at the given speed, with gaussian spread scaled by inaccuracy. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_();
        double spread = 0.0075D * inaccuracy;
        Vec3 v = new Vec3(dir.f_82479_ + m_217043_().m_188583_() * spread, dir.f_82480_ + m_217043_().m_188583_() * spread,
                dir.f_82481_ + m_217043_().m_188583_() * spread).scale(velocity);
        m_20256_(v);
        double h = Math.sqrt(v.horizontalDistanceSqr());
        m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * (180.0D / Math.PI)));
        m_146926_((float) (Math.atan2(v.f_82480_, h) * (180.0D / Math.PI)));
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        if (owner != null) tag.m_128362_("Owner", owner.m_20148_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
    }
}
