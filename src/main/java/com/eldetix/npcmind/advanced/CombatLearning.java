/*
 * Tracks one companion's combat record: fight, win and retreat counts, damage totals and a count
 * of encounters per entity type. The record is saved to and loaded from a sub-tag of the entity's
 * NBT. Recording calls also push events into the companion's state and skills. Two static checks
 * decide whether an entity counts as a danger.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.state.SkillProgression;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

/**
 * Damage totals ignore negative amounts. Each damageTaken call raises a danger event, and each win
 * adds 25 COMBAT skill. observeFight counts both a fight and an encounter. load keeps the current
 * values when the sub-tag is missing, and it clears the threat map before refilling it so old keys
 * do not linger.
 */
public final class CombatLearning{private static final String ROOT="NPCMindCombatLearning";private final CompanionEntity owner;private int fights,wins,retreats;private double damageTaken,damageDealt;private final Map<String,Integer>threat=new HashMap<>();public CombatLearning(CompanionEntity owner){this.owner=owner;}public void encounter(Entity e){if(e!=null)threat.merge(e.m_6095_().m_204041_().m_205785_().m_135782_().toString(),1,Integer::sum);}public void damageTaken(double a){damageTaken+=Math.max(0,a);owner.getCompanionState().dangerEvent();}public void damageDealt(double a){damageDealt+=Math.max(0,a);}public void fight(){fights++;}public void win(){wins++;owner.getSkills().add(SkillProgression.Skill.COMBAT,25);owner.getCompanionState().positiveEvent();}public void observeFight(Entity e){fight();encounter(e);}public void retreat(){retreats++;}public int fights(){return fights;}public int wins(){return wins;}public int retreats(){return retreats;}public String summary(){return"fights="+fights+",wins="+wins+",retreats="+retreats+",damageTaken="+Math.round(damageTaken)+",damageDealt="+Math.round(damageDealt)+",threats="+threat;}public void save(CompoundTag tag){CompoundTag root=new CompoundTag();root.m_128405_("fights",fights);root.m_128405_("wins",wins);root.m_128405_("retreats",retreats);root.m_128347_("taken",damageTaken);root.m_128347_("dealt",damageDealt);CompoundTag t=new CompoundTag();threat.forEach(t::m_128405_);root.m_128365_("threat",t);tag.m_128365_(ROOT,root);}public void load(CompoundTag tag){if(!tag.m_128441_(ROOT))return;CompoundTag r=tag.m_128469_(ROOT);fights=r.m_128451_("fights");wins=r.m_128451_("wins");retreats=r.m_128451_("retreats");damageTaken=r.m_128459_("taken");damageDealt=r.m_128459_("dealt");threat.clear();CompoundTag t=r.m_128469_("threat");for(String k:t.m_128431_())threat.put(k,t.m_128451_(k));}

    /** Danger model: only mobs targeting the companion or its owner are dangers.
     *  Players and mobs idling around are not. */
    public static boolean dangerous(CompanionEntity companion, Entity entity){
        // Null, the companion itself, or an entity failing m_6084_ is never a danger.
        if(entity==null||entity==companion||!entity.m_6084_())return false;
        if(entity instanceof Player)return false;
        if(entity instanceof Mob mob){
            if(mob.m_5448_()==companion)return true;
            Player owner=companion.getOwnerPlayer();
            // With no owner player, a mob counts only when it targets the companion.
            return owner!=null&&mob.m_5448_()==owner;
        }
        return false;
    }
    /** Broad check: any monster, or a mob that has been hurt by something. */
    public static boolean dangerous(Entity e){return e instanceof Monster||(e instanceof Mob m&&m.m_21188_()!=null);}
}
