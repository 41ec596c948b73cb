/*
 * Drives the companion's single persistent goal through start, step, complete and cancel, and
 * treats any other action, or none, as a status query. Every branch that does not fail returns the
 * goal summary. Step and complete are gated by the decision log: each needs a success recorded
 * after the goal's verified baseline. Passing the gate moves the baseline to the current sequence,
 * so one verified success pays for exactly one step or completion.
 */
package com.eldetix.npcmind.tool.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public final class GoalTool implements AITool{
@Override public String name(){return "manage_long_term_goal";}
@Override public String description(){return "Create/resume a persistent project with explicit steps, advance only after real verification, complete or cancel it.";}
@Override public String schema(){return "{"+"\"action\":\"start|step|complete|cancel|status\","+"\"title\":\"text\"(optional),"+"\"plan\":\"text\"(optional),"+"\"steps\":[\"step 1\",\"step 2\"](optional)"+"}";}
@Override public String execute(CompanionEntity e,ServerPlayer p,String a){String action=MoveToTool.str(a,"action");
 // Setting the baseline right after start keeps successes logged before the goal from satisfying
 // later gates. Steps are read from the raw JSON, keeping only primitive entries and at most 32;
 // if parsing fails, the goal still starts without steps.
 if("start".equals(action)){String t=MoveToTool.str(a,"title");String plan=MoveToTool.str(a,"plan");if(t==null||t.isBlank())return "ERROR title_required";e.getGoal().start(t,plan==null?"":plan,p.m_284548_().m_46467_());e.getGoal().verifiedBaseline(e.getDecisions().sequence()); try{JsonObject root=JsonParser.parseString(a).getAsJsonObject(); if(root.has("steps")&&root.get("steps").isJsonArray()){JsonArray arr=root.getAsJsonArray("steps"); List<String> steps=new ArrayList<>(); for(int i=0;i<arr.size()&&steps.size()<32;i++) if(arr.get(i).isJsonPrimitive())steps.add(arr.get(i).getAsString()); e.getGoal().setSteps(steps);}}catch(Exception ignored){} return "RESULT goal_started=true "+e.getGoal().summary();}
 if("step".equals(action)){if(!e.getGoal().active())return "ERROR no_active_goal"; if(!e.getDecisions().hasSuccessAfter(e.getGoal().verifiedBaseline()))return "DENIED goal_step_requires_new_verified_success_from_a_real_tool"; e.getGoal().verifiedBaseline(e.getDecisions().sequence()); e.getGoal().stepDone();return "RESULT "+e.getGoal().summary();}
 if("complete".equals(action)){if(!e.getGoal().active())return "ERROR no_active_goal"; if(!e.getDecisions().hasSuccessAfter(e.getGoal().verifiedBaseline()))return "DENIED goal_completion_requires_new_verified_success_from_a_real_tool"; e.getGoal().verifiedBaseline(e.getDecisions().sequence()); e.getGoal().complete();return "RESULT "+e.getGoal().summary();}
 // Cancel needs neither an active goal nor a verified success.
 if("cancel".equals(action)){e.getGoal().cancel();return "RESULT "+e.getGoal().summary();}
 return "RESULT "+e.getGoal().summary();
}}
