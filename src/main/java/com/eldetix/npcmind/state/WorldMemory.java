/*
 * Records what a companion has seen and done: a rolling log of up to 256 observed positions, a set
 * of up to 4096 visited chunk keys, and rolling lists of up to 64 success and failure texts.
 * observe marks a position's chunk as it logs the observation, and visited checks the same key.
 * save and load move everything through one compound under NPCMindWorldMemory.
 */
package com.eldetix.npcmind.state;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public final class WorldMemory {
    private static final String ROOT = "NPCMindWorldMemory";
    public record Observation(String kind,String dimension,BlockPos pos,String note,long gameTime){}
    private final Deque<Observation> observations = new ArrayDeque<>();
    private final Set<String> visitedChunks = new HashSet<>();
    private final Deque<String> failures = new ArrayDeque<>();
    private final Deque<String> successes = new ArrayDeque<>();
    /**
     * The chunk key is the dimension plus block x and z shifted right by 4, so x=17, z=-1 in
     * dimension d gives "d:1:-1", and a null dimension becomes the text null. Past 4096 keys,
     * whichever key the hash set iterates first is removed, not necessarily the oldest.
     */
    public void observe(String kind,String dimension,BlockPos pos,String note,long time){ if(pos==null) return; observations.addLast(new Observation(kind,dimension,pos,note==null?"":note,time)); while(observations.size()>256) observations.removeFirst(); visitedChunks.add(dimension+":"+(pos.m_123341_()>>4)+":"+(pos.m_123343_()>>4)); while(visitedChunks.size()>4096){ Iterator<String> it=visitedChunks.iterator(); if(it.hasNext()){it.next();it.remove();} } }
    /**
     * Null or blank text is ignored; past 64 entries the oldest is dropped from the front.
     */
    public void success(String text){ if(text!=null&&!text.isBlank()){ successes.addLast(text); while(successes.size()>64)successes.removeFirst();} }
    public void failure(String text){ if(text!=null&&!text.isBlank()){ failures.addLast(text); while(failures.size()>64)failures.removeFirst();} }
    /**
     * p must be non-null. A position counts as visited if any observation fell in the same
     * 16-by-16 column of that dimension.
     */
    public boolean visited(String dimension,BlockPos p){ return visitedChunks.contains(dimension+":"+(p.m_123341_()>>4)+":"+(p.m_123343_()>>4)); }
    /**
     * Only the last 24 (newest) observations are listed, to keep the summary short.
     */
    public String summary(){ StringBuilder b=new StringBuilder("observations="); int n=0; for(Observation o:observations){ if(n++<observations.size()-24) continue; b.append('[').append(o.kind()).append('@').append(o.dimension()).append(':').append(o.pos().m_123341_()).append(',').append(o.pos().m_123342_()).append(',').append(o.pos().m_123343_()).append(" note=").append(o.note()).append(']'); } b.append(" visited_chunks=").append(visitedChunks.size()); b.append(" recent_successes=").append(successes); b.append(" recent_failures=").append(failures); return b.toString(); }
    /**
     * The 256 limit matches the cap observe keeps. Observations are written oldest first, so
     * reloading keeps their order.
     */
    public void save(CompoundTag tag){ CompoundTag r=new CompoundTag(); ListTag list=new ListTag(); int i=0; for(Observation o:observations){ CompoundTag x=new CompoundTag(); x.m_128359_("kind",o.kind()); x.m_128359_("dimension",o.dimension()); x.m_128405_("x",o.pos().m_123341_()); x.m_128405_("y",o.pos().m_123342_()); x.m_128405_("z",o.pos().m_123343_()); x.m_128359_("note",o.note()); x.m_128356_("time",o.gameTime()); list.add(x); if(++i>=256)break; } r.m_128365_("observations",list); ListTag chunks=new ListTag(); for(String s:visitedChunks) chunks.add(StringTag.m_129297_(s)); r.m_128365_("visited",chunks); ListTag fs=new ListTag(); for(String f:failures) fs.add(StringTag.m_129297_(f)); r.m_128365_("failures",fs); ListTag ss=new ListTag(); for(String s:successes) ss.add(StringTag.m_129297_(s)); r.m_128365_("successes",ss); tag.m_128365_(ROOT,r); }
    /**
     * Observations are replayed through observe, which marks their chunks again before the saved
     * keys are added. Texts pass through failure and success, so blanks are dropped and each list
     * is capped at 64.
     */
    public void load(CompoundTag tag){ observations.clear(); visitedChunks.clear(); failures.clear(); successes.clear(); if(!tag.m_128425_(ROOT,10)) return; CompoundTag r=tag.m_128469_(ROOT); ListTag list=r.m_128437_("observations",10); for(int i=0;i<list.size();i++){ CompoundTag x=list.m_128728_(i); observe(x.m_128461_("kind"),x.m_128461_("dimension"),new BlockPos(x.m_128451_("x"),x.m_128451_("y"),x.m_128451_("z")),x.m_128461_("note"),x.m_128454_("time")); } ListTag ch=r.m_128437_("visited",8); for(int i=0;i<ch.size();i++) visitedChunks.add(ch.m_128778_(i)); ListTag fs=r.m_128437_("failures",8); for(int i=0;i<fs.size();i++) failure(fs.m_128778_(i)); ListTag ss=r.m_128437_("successes",8); for(int i=0;i<ss.size();i++) success(ss.m_128778_(i)); }
}
