// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Straight-line walking toward a point or an entity (no path search): steps up single blocks, ends within
 * about one block horizontally, and gives up when the mob makes no progress for a while.
 */
public class PathNavigation {
    public static final double MAX_DISTANCE = 128.0D;
    private static final int STUCK_CHECK_TICKS = 60;
    protected final Mob mob;
    protected final Level level;
    /** The entity asked for: the walk leads to where it stood then, as a path does; followers ask again. */
    private Entity targetEntity;
    private double targetX;
    private double targetY;
    private double targetZ;
    private double speedModifier;
    private boolean active;
    private int ticks;
    private int lastCheckTick;
    private double lastCheckX;
    private double lastCheckZ;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        if (!accept(x, y, z)) return false;
        boolean sameTarget = active && targetEntity == null && Math.abs(x - targetX) < 1.0D && Math.abs(y - targetY) < 1.0D && Math.abs(z - targetZ) < 1.0D;
        targetEntity = null;
        setTarget(x, y, z, speed, sameTarget);
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        if (entity == null || !accept(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())) return false;
        boolean sameTarget = active && targetEntity == entity;
        targetEntity = entity;
        setTarget(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed, sameTarget);
        return true;
    }

    public boolean m_26571_() {
        return !active;
    }

    public void m_26573_() {
        active = false;
        targetEntity = null;
    }

    public void tick() {
        ticks++;
        if (!active) return;
        if (targetEntity != null) {
            // Stopping when the entity dies is this stub's; vanilla keeps the path to where the
            // entity stood.
            if (!targetEntity.m_6084_()) {
                m_26573_();
                return;
            }
        }
        double dx = targetX - mob.m_20185_();
        double dz = targetZ - mob.m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        // Arriving halts the walk but keeps a move order given to the move control meanwhile.
        if (h <= 1.0D) {
            m_26573_();
            mob.m_20256_(mob.m_20184_().m_82542_(0.0D, 1.0D, 0.0D));
            return;
        }
        if (ticks - lastCheckTick >= STUCK_CHECK_TICKS) {
            double mx = mob.m_20185_() - lastCheckX;
            double mz = mob.m_20189_() - lastCheckZ;
            if (mx * mx + mz * mz < 0.75D * 0.75D) {
                m_26573_();
                mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0D);
                return;
            }
            markProgress();
        }
        if (mob.m_20096_() && stepAhead(dx / h, dz / h)) mob.m_21569_().m_24901_();
        mob.m_21566_().m_6849_(targetX, targetY, targetZ, speedModifier);
    }

    private boolean accept(double x, double y, double z) {
        double dx = x - mob.m_20185_();
        double dy = y - mob.m_20186_();
        double dz = z - mob.m_20189_();
        if (dx * dx + dy * dy + dz * dz > MAX_DISTANCE * MAX_DISTANCE) return false;
        return level.m_46749_(new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)));
    }

    private void setTarget(double x, double y, double z, double speed, boolean sameTarget) {
        targetX = x;
        targetY = y;
        targetZ = z;
        speedModifier = speed;
        if (!sameTarget) markProgress();
        active = true;
    }

    private void markProgress() {
        lastCheckTick = ticks;
        lastCheckX = mob.m_20185_();
        lastCheckZ = mob.m_20189_();
    }

    /** True when a single solid block stands just ahead at foot level with room above it to step onto. */
    private boolean stepAhead(double dirX, double dirZ) {
        double ahead = mob.getBbWidth() / 2.0D + 0.3D;
        int x = (int) Math.floor(mob.m_20185_() + dirX * ahead);
        int y = (int) Math.floor(mob.m_20186_() + 0.01D);
        int z = (int) Math.floor(mob.m_20189_() + dirZ * ahead);
        BlockPos feet = new BlockPos(x, y, z);
        if (!level.isSolidAt(feet)) return false;
        return !level.isSolidAt(new BlockPos(x, y + 1, z)) && !level.isSolidAt(new BlockPos(x, y + 2, z))
                && !level.isSolidAt(new BlockPos((int) Math.floor(mob.m_20185_()), y + 2, (int) Math.floor(mob.m_20189_())));
    }
}
