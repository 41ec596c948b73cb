/*
 * Holds one goal as a title, free-text plan, status string and up to 32 step strings. start makes
 * it ACTIVE; setSteps supplies the steps; stepDone advances through them until the goal is
 * COMPLETED. cancel or complete end the goal early. save and load move all of it through one
 * compound stored under NPCMindGoal.
 */
package com.eldetix.npcmind.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public final class LongTermGoal {
    private String title = "";
    private String plan = "";
    private String status = "IDLE";
    private int step;
    private long created;
    private final List<String> steps = new ArrayList<>();
    /**
     * Kept at zero or above by its setter and reset to zero by start; this class only stores and
     * reports it.
     */
    private long verifiedBaseline;

    public void start(String t, String p, long time) { title=t==null?"":t; plan=p==null?"":p; status="ACTIVE"; step=0; created=time; verifiedBaseline = 0; steps.clear(); }
    /**
     * Null and blank entries are dropped and the rest are trimmed, stopping at 32. The index is
     * then pulled into range, so step 5 with three new steps becomes 2, and an empty list gives 0.
     */
    public void setSteps(List<String> newSteps){ steps.clear(); if(newSteps!=null) for(String s:newSteps) if(s!=null&&!s.isBlank()&&steps.size()<32) steps.add(s.trim()); step=Math.min(step,Math.max(0,steps.size()-1)); }
    /**
     * With three steps, a call at step 2 makes step 3, which is past the end, so the goal
     * completes. With no steps, the index keeps rising and the goal stays active.
     */
    public void stepDone(){ if(!"ACTIVE".equals(status)) return; step++; if(!steps.isEmpty() && step>=steps.size()) status="COMPLETED"; }
    public void complete(){ status="COMPLETED"; }
    public void cancel(){ status="CANCELLED"; }
    public boolean active(){ return "ACTIVE".equals(status); }
    public int step(){ return step; }
    public String currentStep(){ return step>=0&&step<steps.size()?steps.get(step):""; }
    public List<String> steps(){ return Collections.unmodifiableList(steps); }
    public long verifiedBaseline(){ return verifiedBaseline; }
    public void verifiedBaseline(long value){ verifiedBaseline=Math.max(0L,value); }
    public String summary(){return "status="+status+",title="+title+",step="+step+",current="+currentStep()+",steps="+steps+",plan="+plan+",verifiedBaseline="+verifiedBaseline;}
    public void save(CompoundTag tag){ CompoundTag r=new CompoundTag(); r.m_128359_("title",title); r.m_128359_("plan",plan); r.m_128359_("status",status); r.m_128405_("step",step); r.m_128356_("created",created); r.m_128356_("verifiedBaseline",verifiedBaseline); ListTag list=new ListTag(); for(String s:steps) list.add(StringTag.m_129297_(s)); r.m_128365_("steps",list); tag.m_128365_("NPCMindGoal",r);}
    /**
     * Steps are read back as stored, without the trimming or blank filtering of setSteps, though
     * the 32-entry cap still applies.
     */
    public void load(CompoundTag tag){ if(!tag.m_128425_("NPCMindGoal",10)) return; CompoundTag r=tag.m_128469_("NPCMindGoal"); title=r.m_128461_("title"); plan=r.m_128461_("plan"); status=r.m_128461_("status"); step=r.m_128451_("step"); created=r.m_128454_("created"); verifiedBaseline=r.m_128454_("verifiedBaseline"); steps.clear(); ListTag list=r.m_128437_("steps",8); for(int i=0;i<list.size()&&steps.size()<32;i++) steps.add(list.m_128778_(i)); }
}
