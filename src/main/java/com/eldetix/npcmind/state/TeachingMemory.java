/*
 * Maps normalized trigger phrases to taught instruction text, holding at most 64 entries and
 * evicting the earliest inserted key first. Entries are stored as a list of phrase/instruction
 * compounds under NPCMindTriggers.
 */
package com.eldetix.npcmind.state;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class TeachingMemory {
    private static final String ROOT = "NPCMindTriggers";
    private final Map<String,String> triggers = new LinkedHashMap<>();
    /**
     * Re-teaching an existing phrase replaces its instruction but keeps its original place in
     * insertion order, so it is still evicted as early as before.
     */
    public void teach(String phrase, String instruction){ if(phrase==null||instruction==null||phrase.isBlank()||instruction.isBlank()) return; triggers.put(norm(phrase), instruction); while(triggers.size()>64) triggers.remove(triggers.keySet().iterator().next()); }
    public String resolve(String phrase){ if(phrase==null) return null; return triggers.get(norm(phrase)); }
    public String summary(){ if(triggers.isEmpty()) return "none"; return triggers.toString(); }
    /**
     * For example "  Go   Home " becomes "go home", so lookups ignore case and spacing.
     */
    private static String norm(String s){ return s.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+"," "); }
    public void save(CompoundTag tag){ ListTag list=new ListTag(); for(var e:triggers.entrySet()){ CompoundTag t=new CompoundTag(); t.m_128359_("phrase",e.getKey()); t.m_128359_("instruction",e.getValue()); list.add(t); } tag.m_128365_(ROOT,list); }
    /**
     * Entries are replayed through teach, so blank ones are skipped and phrases are normalized
     * again.
     */
    public void load(CompoundTag tag){ triggers.clear(); if(!tag.m_128425_(ROOT,9)) return; ListTag list=tag.m_128437_(ROOT,10); for(int i=0;i<list.size()&&i<64;i++){ CompoundTag t=list.m_128728_(i); teach(t.m_128461_("phrase"), t.m_128461_("instruction")); } }
}
