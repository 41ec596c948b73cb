// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Turns a wanted position + speed into the mob's horizontal motion for this tick. */
public class MoveControl {
    /** Ground blocks per tick for MOVEMENT_SPEED 1.0 (vanilla walking steady state: 0.1 -> ~0.216). */
    public static final double WALK_FACTOR = 2.16D;
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    private boolean hasWanted;
    private boolean arriving;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        hasWanted = true;
    }

    public void tick() {
        Vec3 v = mob.m_20184_();
        if (!hasWanted) {
            // A mob that reached its wanted point last tick stops there.
            if (arriving) mob.m_20256_(new Vec3(0.0D, v.f_82480_, 0.0D));
            arriving = false;
            return;
        }
        hasWanted = false;
        double dx = wantedX - mob.m_20185_();
        double dz = wantedZ - mob.m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        if (speedModifier <= 0.0D || h < 5.0E-4D) {
            mob.m_20256_(new Vec3(0.0D, v.f_82480_, 0.0D));
            return;
        }
        float yaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        mob.m_146922_(LookControl.rotateTowards(mob.m_146908_(), yaw, 90.0F));
        double step = Math.min(h, speedModifier * mob.m_21133_(Attributes.f_22279_) * WALK_FACTOR);
        // Minecraft sets a forward speed and lets travel physics move the mob; this stub writes
        // the velocity directly.
        mob.m_20256_(new Vec3(dx / h * step, v.f_82480_, dz / h * step));
        arriving = step >= h;
        double width = mob.getBbWidth();
        if (wantedY - mob.m_20186_() > 0.6D && h * h < Math.max(1.0D, width) && mob.m_20096_()) mob.m_21569_().m_24901_();
    }
}
