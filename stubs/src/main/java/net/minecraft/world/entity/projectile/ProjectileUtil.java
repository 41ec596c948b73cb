// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** A plain arrow from the shooter's eyes with the bow power applied (the ammo stack is not consumed here). */
    public static AbstractArrow m_37300_(LivingEntity shooter, ItemStack ammo, float power) {
        // The ammo kind is ignored here; the real method builds the arrow from the arrow item.
        Arrow arrow = new Arrow(shooter.m_9236_(), shooter);
        arrow.m_36745_(shooter, power);
        return arrow;
    }
}
