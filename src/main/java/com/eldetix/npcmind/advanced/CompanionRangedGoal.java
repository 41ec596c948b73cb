/*
 * Runs a companion's bow combat as a Goal, while it has a living target, is in ranged mode, is not
 * eating, holds a BowItem in the m_21205_ hand and carries arrows. Each m_8037_ tick either asks
 * NavigationArbiter for a path when los fails or dist exceeds 22, or strafes around the target to
 * hold a 7–16 band. It then runs the draw: use starts once cooldown reaches zero, and after
 * FULL_DRAW_TICKS of use shoot fires an arrow with lead and random spread. shoot takes one arrow
 * from the companion inventory and damages the bow.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.autonomy.NavigationArbiter;
import com.eldetix.npcmind.entity.CompanionEntity;

import java.util.EnumSet;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;

public final class CompanionRangedGoal extends Goal {
    /**
     * Serves both as the use-time threshold in m_8037_ and as the charge passed to
     * BowItem.m_40661_ in shoot, so power is always computed as if the bow was held exactly this
     * long.
     */
    private static final int FULL_DRAW_TICKS = 20;
    private final CompanionEntity mob;
    private int cooldown;
    /**
     * strafeTimer counts down to a re-roll of strafeDir between 1 and -1, which flips the sideways
     * part of the strafe point.
     */
    private int strafeTimer;
    private int strafeDir = 1;
    /**
     * repath and jumpTimer are decremented before comparison, so a value of 0 fires on the next
     * check.
     */
    private int repath;
    private int jumpTimer;

    public CompanionRangedGoal(CompanionEntity mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * Returns the lowest non-empty ArrowItem slot or -1, so shoot always drains that slot first.
     */
    public static int findArrowSlot(CompanionEntity c) {
        Container inv = c.getCompanionInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_() && s.m_41720_() instanceof ArrowItem) return i;
        }
        return -1;
    }

    public static int findBowSlot(CompanionEntity c) {
        Container inv = c.getCompanionInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_() && s.m_41720_() instanceof BowItem) return i;
        }
        return -1;
    }

    /**
     * Unlike m_8036_, this accepts a bow anywhere in the inventory, not only in the m_21205_ hand.
     */
    public static boolean canShoot(CompanionEntity c) {
        boolean bow = c.m_21205_().m_41720_() instanceof BowItem || findBowSlot(c) >= 0;
        return bow && findArrowSlot(c) >= 0;
    }

    @Override public boolean m_8036_() {
        LivingEntity t = mob.m_5448_();
        return t != null && t.m_6084_() && mob.isRangedMode() && !mob.isEating()
                && mob.m_21205_().m_41720_() instanceof BowItem && findArrowSlot(mob) >= 0;
    }

    /**
     * Reusing the start test means the goal stops as soon as the bow leaves the hand or the last
     * arrow is spent.
     */
    @Override public boolean m_8045_() { return m_8036_(); }

    /**
     * repath 0 makes the first out-of-sight tick request navigation at once, while the first draw
     * waits 10 ticks.
     */
    @Override public void m_8056_() {
        cooldown = 10;
        repath = 0;
        jumpTimer = 10;
        mob.m_6858_(false);
    }

    /**
     * Aiming the move control at the mob's own position with speed 0 keeps the last strafe point
     * from persisting after the goal ends.
     */
    @Override public void m_8041_() {
        if (mob.m_6117_() && mob.m_21211_().m_41720_() instanceof BowItem) mob.m_5810_();
        mob.m_21573_().m_26573_();
        mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0);
        mob.m_6858_(false);
    }

    @Override public void m_8037_() {
        LivingEntity t = mob.m_5448_();
        // Returning here also skips the cooldown decrement.
        if (t == null || !t.m_6084_()) return;
        mob.m_21563_().m_24960_(t, 30f, 30f);
        double dist = mob.m_20270_(t);
        boolean los = mob.m_142582_(t);
        if (!los || dist > 22.0D) {
            if (--repath <= 0) {
                repath = 6 + mob.m_217043_().m_188503_(6);
                NavigationArbiter.request(mob, t, "combat_goal", 800, 1.10D);
            }
        } else {
            // Path navigation is stopped so the strafe point sent to the move control is not
            // overridden.
            mob.m_21573_().m_26573_();
            if (--strafeTimer <= 0) {
                strafeTimer = 28 + mob.m_217043_().m_188503_(30);
                strafeDir = mob.m_217043_().m_188499_() ? 1 : -1;
            }
            double fx = t.m_20185_() - mob.m_20185_();
            double fz = t.m_20189_() - mob.m_20189_();
            // The 0.001 floor avoids dividing by zero when the target stands straight above or
            // below.
            double len = Math.max(0.001, Math.sqrt(fx * fx + fz * fz));
            fx /= len;
            fz /= len;
            boolean drawing = mob.m_6117_() && mob.m_21211_().m_41720_() instanceof BowItem;
            // Example: target due +x (fx=1, fz=0), dist 5, strafeDir 1 gives px = x − 1.0875 and
            // pz = z + 0.6525, backing off while circling.
            double forward = dist < 7.0 ? -0.75 : (dist > 16.0 ? 0.45 : 0.0);
            double side = 0.45;
            double px = mob.m_20185_() + (fx * forward + (-fz) * strafeDir * side) * 1.45;
            double pz = mob.m_20189_() + (fz * forward + fx * strafeDir * side) * 1.45;
            // Sprinting can only happen here between 18 and 22, since this branch needs dist ≤ 22,
            // and never while drawing.
            boolean sprint = dist > 18.0 && !drawing;
            mob.m_6858_(sprint);
            mob.m_21566_().m_6849_(px, mob.m_20186_(), pz, sprint ? 1.30 : 1.00);
            if (sprint && mob.m_20096_() && --jumpTimer <= 0) {
                jumpTimer = 11 + mob.m_217043_().m_188503_(7);
                mob.m_21569_().m_24901_();
            }
            if (mob.f_19862_ && mob.m_20096_()) mob.m_21569_().m_24901_();
        }
        if (cooldown > 0) cooldown--;
        boolean drawing = mob.m_6117_() && mob.m_21211_().m_41720_() instanceof BowItem;
        // Firing reaches 28, past the 22 movement limit, so between 22 and 28 with los the mob
        // paths closer while still drawing and shooting.
        if (los && dist <= 28.0D) {
            // If m_6117_ holds for a non-bow item, neither branch runs.
            if (!mob.m_6117_() && cooldown <= 0) {
                mob.m_6672_(InteractionHand.MAIN_HAND);
            } else if (drawing && mob.m_21252_() >= FULL_DRAW_TICKS) {
                shoot(t, dist);
                mob.m_5810_();
                cooldown = 6;
            }
        } else if (drawing) {
            mob.m_5810_();
        }
    }

    /**
     * The bow and arrow checks are repeated; a silent return still lets the caller set cooldown to
     * 6.
     */
    private void shoot(LivingEntity t, double dist) {
        ItemStack bow = mob.m_21205_();
        if (!(bow.m_41720_() instanceof BowItem bowItem)) return;
        int slot = findArrowSlot(mob);
        if (slot < 0) return;
        Container inv = mob.getCompanionInventory();
        ItemStack ammo = inv.m_8020_(slot);
        float power = BowItem.m_40661_(FULL_DRAW_TICKS);
        AbstractArrow arrow = ProjectileUtil.m_37300_(mob, ammo, power);
        arrow = bowItem.customArrow(arrow);
        arrow.m_36745_(mob, power);
        arrow.m_36762_(power >= 1.0F);
        // Lead: dist 15 gives flight 5, so a target whose x moved 0.2 since f_19854_ is led by 0.8
        // on x.
        double flight = Math.min(10.0, dist / 3.0);
        double tx = t.m_20185_() + (t.m_20185_() - t.f_19854_) * flight * 0.8;
        double tz = t.m_20189_() + (t.m_20189_() - t.f_19856_) * flight * 0.8;
        double ty = t.m_20227_(0.3333333333333333D);
        double ax = tx - mob.m_20185_();
        double az = tz - mob.m_20189_();
        double ah = Math.max(0.001, Math.sqrt(ax * ax + az * az));
        double nx = -az / ah;
        double nz = ax / ah;
        // spread grows from 0.012 at dist 0 to 0.067 at 28 or more; dist 14 gives 0.0395. Offsets
        // scale with ah, so the miss is roughly the same angle at any range.
        double spread = 0.012 + Math.min(0.055, (dist / 28.0) * 0.055);
        double lateral = mob.m_217043_().m_188583_() * spread * ah;
        double vertical = mob.m_217043_().m_188583_() * spread * 0.65 * ah;
        tx += nx * lateral;
        tz += nz * lateral;
        ty += vertical;
        double dx = tx - mob.m_20185_();
        double dz = tz - mob.m_20189_();
        double dy = ty - arrow.m_20186_();
        double h = Math.sqrt(dx * dx + dz * dz);
        // h·0.06 lifts the aim with horizontal distance, e.g. 1.2 extra at h = 20.
        arrow.m_6686_(dx, dy + h * 0.06, dz, 3.0F, 1.0F);
        mob.m_21011_(InteractionHand.MAIN_HAND, true);
        mob.m_5496_(SoundEvents.f_11687_, 1.0F, 1.0F / (mob.m_217043_().m_188501_() * 0.4F + 0.8F));
        mob.m_9236_().m_7967_(arrow);
        // An emptied slot is replaced with ItemStack.f_41583_, and m_6596_ is called on the
        // inventory either way.
        ammo.m_41774_(1);
        if (ammo.m_41619_()) inv.m_6836_(slot, ItemStack.f_41583_);
        inv.m_6596_();
        bow.m_41622_(1, mob, e -> e.m_21190_(InteractionHand.MAIN_HAND));
    }
}
