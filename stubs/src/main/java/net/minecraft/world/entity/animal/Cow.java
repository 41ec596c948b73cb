// Stand-in for the host (Minecraft 1.20.1 / Forge): a plain passive mob, so the example host can summon one.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * Adds none of the vanilla cow's goals, breeding or milking.
 */
public class Cow extends PathfinderMob {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }
}
