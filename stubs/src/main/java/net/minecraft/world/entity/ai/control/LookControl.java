// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private float yMaxRotSpeed;
    private float xMaxRotAngle;
    private int lookAtCooldown;
    private double wantedX;
    private double wantedY;
    private double wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        m_24950_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void m_24950_(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        lookAtCooldown = 2;
    }

    /** Turns the mob and its head toward the wanted point, at most yMaxRotSpeed degrees of yaw per tick. */
    public void tick() {
        if (lookAtCooldown <= 0) {
            // This snaps the head to the body's yaw at once, while Minecraft eases it back by at
            // most 10 degrees per tick.
            mob.m_5616_(mob.m_146908_());
            return;
        }
        lookAtCooldown--;
        double dx = wantedX - mob.m_20185_();
        double dy = wantedY - mob.m_20188_();
        double dz = wantedZ - mob.m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        if (h > 1.0E-5D) {
            float yaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
            // Minecraft's look control turns only the head, but here the body yaw turns as well.
            mob.m_146922_(rotateTowards(mob.m_146908_(), yaw, yMaxRotSpeed));
            mob.m_5616_(rotateTowards(mob.m_6080_(), yaw, yMaxRotSpeed));
        }
        if (h > 1.0E-5D || Math.abs(dy) > 1.0E-5D) {
            float pitch = (float) (-(Math.atan2(dy, h) * (180.0D / Math.PI)));
            mob.m_146926_(rotateTowards(mob.m_146909_(), pitch, xMaxRotAngle));
        }
    }

    static float rotateTowards(float from, float to, float maxStep) {
        float diff = to - from;
        diff = diff % 360.0F;
        if (diff >= 180.0F) diff -= 360.0F;
        if (diff < -180.0F) diff += 360.0F;
        return from + Math.max(-maxStep, Math.min(maxStep, diff));
    }
}
