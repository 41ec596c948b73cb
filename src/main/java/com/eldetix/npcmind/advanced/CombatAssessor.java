/*
 * Estimates whether a companion should take on a group of enemies. reduce, rawDamage and swings
 * model one side's hits, and incomingDps sums the enemies' damage after the companion's armor.
 * assess compares that with how long the companion needs to kill every enemy and returns a Verdict
 * holding the ratio, the expected share of health lost and a reason line.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.entity.CompanionEntity;

import java.util.Collection;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CombatAssessor {
    /**
     * ratio is time-to-die over time-to-kill, lossFraction is expected health lost over current
     * health, and reason stays empty when fight is true.
     */
    public record Verdict(boolean fight, double ratio, double lossFraction, String reason) {}

    /** Vanilla armor formula: armor points and toughness reduce the incoming damage. */
    static double reduce(double damage, double armor, double toughness){
        final double divisor=2+toughness/4.0;
        // Example: damage 10, armor 10 and toughness 0 give divisor 2 and reduction max(2, min(20,
        // 5)) = 5, so 10×0.8 = 8 gets through.
        final double armorReduction=Math.max(armor*0.2,Math.min(20.0,armor-damage/divisor));
        return damage*(1.0-armorReduction/25.0);
    }

    /**
     * Creepers and skeletons get fixed values; other entities use their f_22281_ attribute, or 3.0
     * when they have none.
     */
    static double rawDamage(LivingEntity e){
        if(e instanceof Creeper)return 12.0;
        if(e instanceof AbstractSkeleton)return 4.0;
        final AttributeInstance attribute=e.m_21051_(Attributes.f_22281_);
        return attribute==null?3.0:attribute.m_22135_();
    }

    /**
     * A player's f_22283_ value is clamped to 0.5..4; every other entity counts as 1.0.
     */
    static double swings(LivingEntity e){
        if(e instanceof Player p){
            final AttributeInstance attribute=p.m_21051_(Attributes.f_22283_);
            return attribute==null?1.0:Math.max(0.5,Math.min(4.0,attribute.m_22135_()));
        }
        return 1.0;
    }

    /** Expected damage per second from all given enemies after the companion's armor. */
    public static double incomingDps(CompanionEntity companion, Collection<? extends LivingEntity> enemies){
        final double armor=companion.m_21230_();
        final double tough=companion.m_21133_(Attributes.f_22285_);
        double dps=0;
        for(LivingEntity e:enemies)
            dps+=reduce(rawDamage(e),armor,tough)*swings(e);
        return dps;
    }

    /**
     * Returns true at the first non-empty slot that passes m_41614_ or holds one of the two listed
     * items, and false for an empty inventory.
     */
    public static boolean hasHealingItems(CompanionEntity companion){
        for(int i=0;i<companion.getCompanionInventory().m_6643_();i++){
            ItemStack stack=companion.getCompanionInventory().m_8020_(i);
            if(!stack.m_41619_()&&(stack.m_41614_()||stack.m_150930_(Items.f_42436_)||stack.m_150930_(Items.f_42437_)))
                return true;
        }
        return false;
    }

    public static Verdict assess(CompanionEntity companion, Collection<? extends LivingEntity> enemies, double leniency){
        // No enemies means fight, with a fixed ratio of 99 and no expected loss.
        if(enemies.isEmpty())return new Verdict(true,99,0,"");
        // Floored at 1 so the divisions below never divide by zero health.
        final double myHp=Math.max(1,companion.m_21223_()+companion.m_6103_());
        final double myArmor=companion.m_21230_();
        final double myDmg=companion.m_21133_(Attributes.f_22281_);
        // Swings per second come from the weapon cooldown: 13 ticks gives 20/13 ≈ 1.54.
        final double mySwings=20.0/CompanionMeleeGoal.cooldownTicksFor(companion.m_21205_());
        double ttk=0;
        for(LivingEntity e:enemies){
            final double hp=e.m_21223_()+e.m_6103_();
            // Each hit counts at least 0.5 after the enemy's armor. Time-to-kill adds up per
            // enemy; for example, 20 health at 5 per hit and 1.54 swings takes about 2.6.
            final double taken=Math.max(0.5,reduce(myDmg,e.m_21230_(),e.m_21133_(Attributes.f_22285_)));
            ttk+=hp/(taken*mySwings);
        }
        final double incoming=incomingDps(companion,enemies);
        // Only 75% of incoming damage is assumed to land. When neither floor applies, ratio equals
        // 1/lossFraction, so ratio ≥ 1.1 means an expected loss under about 91% of health.
        final double expectedLoss=incoming*ttk*0.75;
        final double timeToDie=myHp/Math.max(0.01,incoming*0.75);
        final double ratio=timeToDie/Math.max(0.1,ttk);
        final double lossFraction=expectedLoss/myHp;
        // The share of health the companion may lose grows with its armor; healing items add margin.
        double allowed=myArmor<4?.35:myArmor<10?.55:.70;
        if(hasHealingItems(companion))allowed+=.10;
        // Example: armor 8 with healing items and leniency 1 allows losing 0.65 of health.
        allowed*=leniency;
        final boolean fight=ratio>=1.1&&lossFraction<=allowed;
        String reason="";
        if(!fight){
            // The first matching cause is reported: low armor, then more than one enemy, then
            // health under half of m_21233_, and otherwise the last line.
            if(myArmor<4)reason="\u0645\u0627 \u0639\u0646\u062f\u064a \u062f\u0631\u0639 \u0643\u0627\u0641\u064a";
            else if(enemies.size()>1)reason="\u0639\u062f\u062f\u0647\u0645 \u0623\u0643\u062b\u0631 \u0645\u0646\u064a";
            else if(myHp<companion.m_21233_()*.5)reason="\u0635\u062d\u062a\u064a \u0645\u0648 \u0632\u064a\u0646\u0629";
            else reason="\u0647\u0648 \u0623\u0642\u0648\u0649 \u0645\u0646\u064a";
        }
        return new Verdict(fight,ratio,lossFraction,reason);
    }

    private CombatAssessor(){}
}
