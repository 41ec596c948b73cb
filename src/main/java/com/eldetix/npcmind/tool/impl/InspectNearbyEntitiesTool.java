/*
 * Lists entities around the owner, nearest first, as lines of type id, display name and position.
 * It also hosts the lenient number parser reused by the energy and look-block tools. That parser
 * finds the quoted key, skips whitespace and quotes after the next colon, and reads a run of
 * digits and minus signs, so "radius": "12.5" yields 12. A missing key or an unparsable run
 * returns the default.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.Config;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import java.util.Comparator;

import net.minecraft.server.level.ServerPlayer;

public final class InspectNearbyEntitiesTool implements AITool{
 @Override public String name(){return "inspect_nearby_entities";} @Override public String description(){return "Inspect real entities near the owner, including type, name and position.";} @Override public String schema(){return "{"+"\"radius\":number(optional)"+"}";}
 /**
  * The radius defaults to Config.CONTEXT_RADIUS and is clamped to 1..64. Sorting before limit
  * keeps the nearest entries when more than Config.MAX_NEARBY_ENTITIES are found.
  */
 @Override public String execute(CompanionEntity e,ServerPlayer p,String a){int r=number(a,"radius",Config.CONTEXT_RADIUS.get());r=Math.max(1,Math.min(r,64));StringBuilder b=new StringBuilder("REAL_NEARBY_ENTITIES\n");p.m_284548_().m_45933_(p,p.m_20191_().m_82400_(r)).stream().filter(x->x!=p).sorted(Comparator.comparingDouble(p::m_20280_)).limit(Config.MAX_NEARBY_ENTITIES.get()).forEach(x->b.append(x.m_6095_().m_204041_().m_205785_().m_135782_()).append(" name=").append(x.m_7755_().getString()).append(" pos=").append(x.m_20183_()).append('\n'));return b.toString();}
 // lenient lookup of an integer value for the given key in a JSON-like string
 static int number(String j,String k,int d){try{String q="\""+k+"\"";int i=j.indexOf(q);if(i<0)return d;int c=j.indexOf(':',i+q.length()),s=c+1;while(s<j.length()&&(Character.isWhitespace(j.charAt(s))||j.charAt(s)=='"'))s++;int en=s;while(en<j.length()&&(Character.isDigit(j.charAt(en))||j.charAt(en)=='-'))en++;return Integer.parseInt(j.substring(s,en));}catch(Exception ignored){return d;}}
}
