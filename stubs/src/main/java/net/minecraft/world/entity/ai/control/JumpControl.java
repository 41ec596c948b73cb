// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class JumpControl {
    private final Mob mob;
    private boolean jump;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24901_() {
        jump = true;
    }

    /** Ground jump (0.42 up, enough to step onto one block); in water or lava it swims up. */
    public void tick() {
        // Minecraft only sets a jumping flag here, and LivingEntity.aiStep does the jump.
        if (!jump) return;
        jump = false;
        Vec3 v = mob.m_20184_();
        if (mob.m_20069_() || mob.m_20077_()) mob.m_20256_(new Vec3(v.f_82479_, Math.max(v.f_82480_, 0.0D) + 0.04D, v.f_82481_));
        else if (mob.m_20096_()) mob.m_20256_(new Vec3(v.f_82479_, 0.42D, v.f_82481_));
    }
}
