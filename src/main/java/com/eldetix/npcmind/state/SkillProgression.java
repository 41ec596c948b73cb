/*
 * Tracks experience per skill, derives a level from it, and turns the exploration level into a
 * speed value set on a companion entity. Only XP is saved and loaded, under NPCMindSkills.
 */
package com.eldetix.npcmind.state;

import com.eldetix.npcmind.entity.CompanionEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class SkillProgression {
    public enum Skill { MINING, COMBAT, CRAFTING, FARMING, EXPLORATION, SURVIVAL, BUILDING }
    private static final String ROOT = "NPCMindSkills";
    private final Map<Skill,Integer> xp = new EnumMap<>(Skill.class);
    /**
     * Level last written to the attribute; -1 makes the first applyAttributes call always write
     * it.
     */
    private int appliedSpeedLevel = -1;
    public SkillProgression(){ for(Skill s:Skill.values()) xp.put(s,0); }
    public void add(Skill s,int amount){ if(amount<=0)return; xp.put(s,Math.min(1_000_000,xp.getOrDefault(s,0)+amount)); }
    public int xp(Skill s){return xp.getOrDefault(s,0);} 
    /**
     * Level is the square root of xp/10, so 1,000 XP gives level 10. The cap of 100 is reached at
     * 100,000 XP, well under the 1,000,000 XP ceiling kept by add.
     */
    public int level(Skill s){return Math.min(100,(int)Math.sqrt(xp(s)/10.0));} 
    public String summary(){StringBuilder b=new StringBuilder(); for(Skill s:Skill.values()) b.append(s.name().toLowerCase()).append("=lv").append(level(s)).append(" xp").append(xp(s)).append(' '); return b.toString().trim();}
    public void applyAttributes(CompanionEntity c) {
        int lv = level(Skill.EXPLORATION);
        // An unchanged level skips rewriting the base value. The level is recorded even when the
        // attribute is missing.
        if (lv == appliedSpeedLevel) {
            return;
        }
        AttributeInstance speed = c.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            // Level 10 gives 0.1 + 0.008 = 0.108; the bonus stops at 0.08 from level 100, for
            // 0.18.
            double base = 0.1D + Math.min(0.08D, lv * 0.0008D);
            speed.m_22100_(base);
        }
        appliedSpeedLevel = lv;
    }
    public void save(CompoundTag tag){CompoundTag r=new CompoundTag(); for(Skill s:Skill.values()) r.m_128405_(s.name(),xp(s)); tag.m_128365_(ROOT,r);} 
    public void load(CompoundTag tag){if(!tag.m_128441_(ROOT))return;CompoundTag r=tag.m_128469_(ROOT); for(Skill s:Skill.values()) xp.put(s,r.m_128451_(s.name()));}
}
