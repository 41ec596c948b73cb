/*
 * Melee goal for a pathfinding companion. It chases the current target, strafes and backs off
 * while its attack recharges, raises an off-hand shield when threatened, and swings when in reach
 * with a clear line. The goal claims the MOVE and LOOK flags, yields to the ranged goal when a bow
 * and arrows are ready, and takes its attack timing from PlayerCombatParity. Far moves go through
 * NavigationArbiter, while close moves set the move control directly. CombatAssessor also uses
 * cooldownTicksFor.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.autonomy.NavigationArbiter;
import com.eldetix.npcmind.entity.CompanionEntity;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CompanionMeleeGoal extends Goal {
    private static final double REACH=3.0,REACH_SQR=REACH*REACH;
    /**
     * attackTicker counts up to PlayerCombatParity's delay; repath, strafeTimer and jumpTimer
     * count down and are reset to random spans.
     */
    private final PathfinderMob mob;private final double speed;private int attackTicker,repath,strafeTimer,strafeDir=1,jumpTimer;
    public CompanionMeleeGoal(PathfinderMob mob,double speed){this.mob=mob;this.speed=speed;m_7021_(EnumSet.of(Goal.Flag.MOVE,Goal.Flag.LOOK));}
    /**
     * Stands down for a dead or m_5833_ target, and for a companion in ranged mode holding a bow
     * with an arrow slot, so the ranged goal can take over.
     */
    @Override public boolean m_8036_(){LivingEntity t=mob.m_5448_();if(t==null||!t.m_6084_()||t.m_5833_())return false;if(mob instanceof CompanionEntity c&&c.isRangedMode()&&c.m_21205_().m_41720_()instanceof BowItem&&CompanionRangedGoal.findArrowSlot(c)>=0)return false;return true;}
    @Override public boolean m_8045_(){return m_8036_();}
    /**
     * attackTicker starts full, so the first swing can land as soon as the target is in reach.
     */
    @Override public void m_8056_(){mob.m_21561_(true);repath=0;attackTicker=PlayerCombatParity.attackDelayTicks(mob);jumpTimer=8;mob.m_6858_(false);}
    /**
     * Lowers a raised off-hand item, stops navigation and sets the move target to the current
     * position at speed 0, so no old strafe carries on.
     */
    @Override public void m_8041_(){if(mob.m_6117_()&&mob.m_7655_()==InteractionHand.OFF_HAND)mob.m_5810_();mob.m_21561_(false);mob.m_6858_(false);mob.m_21573_().m_26573_();mob.m_21566_().m_6849_(mob.m_20185_(),mob.m_20186_(),mob.m_20189_(),0);}

    private double distSqrTo(LivingEntity t){
        // Squared distance from our eye to the nearest point of the target's hitbox (so big mobs
        // like wardens/ravagers don't need the eye or center to be in range).
        Vec3 eye=mob.m_146892_();
        AABB bb=t.m_20191_();
        // On each axis the gap is zero when the eye lies within the box's span: an eye at x 0
        // against a box from 2 to 3 gives dx 2, and against a box from -1 to 1 gives 0.
        double dx=Math.max(Math.max(bb.f_82288_-eye.f_82479_,0),eye.f_82479_-bb.f_82291_);
        double dy=Math.max(Math.max(bb.f_82289_-eye.f_82480_,0),eye.f_82480_-bb.f_82292_);
        double dz=Math.max(Math.max(bb.f_82290_-eye.f_82481_,0),eye.f_82481_-bb.f_82293_);
        return dx*dx+dy*dy+dz*dz;
    }

    private int cooldownTicks(){
        return cooldownTicksFor(mob.m_21205_());
    }

    /** In-game attack cooldown for a given weapon, derived from its attack-speed modifier. */
    public static int cooldownTicksFor(ItemStack s){
        // A null or empty stack gives 10 ticks.
        if(s==null||s.m_41619_())return 10;
        double attackSpeed=4.0;
        for(AttributeModifier m:s.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22283_))
            attackSpeed+=m.m_22218_();
        attackSpeed=Math.max(0.5,Math.min(4.0,attackSpeed));
        // Modifier values are added to 4 and the sum is clamped to 0.5..4. For example, -2.4 gives
        // 1.6, and 20/1.6 = 12.5 rounds up to 13 ticks. Speed 4 would give 5 ticks, but the floor
        // is 6.
        return Math.max(6,(int)Math.ceil(20.0/attackSpeed));
    }

    private void handleShield(double distSq,boolean eating){
        if(!(mob.m_21206_().m_41720_() instanceof ShieldItem))return;
        // While eating, the shield is left as it is, neither raised nor lowered.
        if(eating)return;
        boolean usingShield=mob.m_6117_()&&mob.m_7655_()==InteractionHand.OFF_HAND;
        LivingEntity target=mob.m_5448_();
        // Raise the shield when the target swings within 5 blocks, or when it is close
        // while our own attack is still far from ready; lower it otherwise.
        boolean enemySwing=target!=null&&target.f_20911_&&target.f_20913_>=0&&target.f_20913_<8&&distSq<=5*5;
        // dangerClose holds within squared distance 20.25 while the attack is more than 5 ticks
        // from ready.
        boolean dangerClose=distSq<=4.5*4.5&&attackTicker<PlayerCombatParity.attackDelayTicks(mob)-5;
        boolean wantUp=enemySwing||dangerClose;
        if(wantUp&&!mob.m_6117_()){
            mob.m_6672_(InteractionHand.OFF_HAND);
        }else if(!wantUp&&usingShield){
            mob.m_5810_();
        }
    }

    @Override public void m_8037_(){
        LivingEntity t=mob.m_5448_();if(t==null||!t.m_6084_())return;
        mob.m_21563_().m_24960_(t,30,30);
        // Capped so the ticker never passes the delay while it waits.
        attackTicker=Math.min(attackTicker+1,PlayerCombatParity.attackDelayTicks(mob));
        double distSq=distSqrTo(t);

        if(distSq>30.0){
            // Far away: re-path toward the target every few ticks, sprinting when distant.
            if(--repath<=0){
                // Re-paths every 4 to 10 ticks, and beyond squared distance 64 it sprints at a
                // speed of at least 1.35.
                repath=4+mob.m_217043_().m_188503_(7);
                boolean sprint=distSq>64;
                mob.m_6858_(sprint);
                NavigationArbiter.request((CompanionEntity)mob,t,"combat_goal",800,sprint?Math.max(1.35,speed+0.18):speed);
            }
        }else{
            // Close up, navigation stops and the move control sets the motion directly.
            mob.m_21573_().m_26573_();
            // The strafe side is re-chosen at random every 24 to 51 ticks.
            if(--strafeTimer<=0){strafeTimer=24+mob.m_217043_().m_188503_(28);strafeDir=mob.m_217043_().m_188499_()?1:-1;}
            boolean ready=attackTicker>=PlayerCombatParity.attackDelayTicks(mob);
            double fx=t.m_20185_()-mob.m_20185_(),fz=t.m_20189_()-mob.m_20189_(),len=Math.max(.001,Math.sqrt(fx*fx+fz*fz));
            // When ready it moves straight in; when not ready it backs off inside 5 and drifts
            // slowly otherwise. Example: with the target due +x, strafeDir 1 and the attack not
            // ready at distance 4, the move point lies 0.63 back and 0.59 to the side.
            fx/=len;fz/=len;double sx=-fz*strafeDir,sz=fx*strafeDir;double forward=ready?1.0:(distSq<5?-.45:.05);
            double side=ready?.18:.42;
            double px=mob.m_20185_()+(fx*forward+sx*side)*1.4;
            double pz=mob.m_20189_()+(fz*forward+sz*side)*1.4;
            // With the attack not ready and the target outside REACH_SQR (9), it sprints.
            boolean sprint=distSq>42.25||(!ready&&distSq>REACH_SQR);
            mob.m_6858_(sprint);
            mob.m_21566_().m_6849_(px,mob.m_20186_(),pz,sprint?Math.max(1.35,speed+0.18):speed);
            // Sprint jumps repeat every 10 to 16 ticks while m_20096_ holds; a separate jump fires
            // whenever f_19862_ and m_20096_ both hold.
            if(sprint&&mob.m_20096_()&&--jumpTimer<=0){jumpTimer=10+mob.m_217043_().m_188503_(7);mob.m_21569_().m_24901_();}
            if(mob.f_19862_&&mob.m_20096_())mob.m_21569_().m_24901_();
        }

        boolean eatingMain=mob instanceof CompanionEntity c?c.isEating():(mob.m_6117_()&&mob.m_7655_()==InteractionHand.MAIN_HAND);
        handleShield(distSq,eatingMain);

        // Swing only when the attack cooldown is ready, not eating, close enough and visible.
        if(attackTicker>=PlayerCombatParity.attackDelayTicks(mob)&&distSq<=REACH_SQR&&!eatingMain&&pathClear(t)){
            boolean hit=PlayerCombatParity.attack(mob,t,attackTicker);
            // A failed attack leaves the ticker full, so the swing is tried again next tick.
            if(hit)attackTicker=0;
        }
    }

    /** Line of sight from our eye to the target's eye, center and feet;
     *  a block in the way of any of them counts as blocked.
     */
    private boolean pathClear(LivingEntity t){
        Vec3 eye=mob.m_146892_();
        AABB bb=t.m_20191_();
        double cx=(bb.f_82288_+bb.f_82291_)*0.5,cz=(bb.f_82290_+bb.f_82293_)*0.5;
        Vec3[] samples={new Vec3(cx,t.m_20188_(),cz),new Vec3(cx,(bb.f_82289_+bb.f_82292_)*0.5,cz),
                        new Vec3(cx,bb.f_82289_+0.1,cz)};
        for(Vec3 target:samples){
            // Blocks are tested by their collision shapes, and fluids are ignored.
            BlockHitResult hit=mob.m_9236_().m_45547_(new ClipContext(eye,target,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,mob));
            if(hit.m_6662_()==HitResult.Type.BLOCK)return false;
        }
        return true;
    }
}
