/*
 * Keeps a per-companion on/off flag for bodyguard mode and, when it is on, steers the companion
 * every tenth tick toward monsters targeting its owner, or back to the owner. The flag lives in a
 * static concurrent map keyed by m_20148_ and shared by all companions. An unset entry means off,
 * and clear removes the entry.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.autonomy.NavigationArbiter;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;

/** Bodyguard mode: hostile mobs attacking the owner get priority and pursuit. */
public final class BodyguardController{private static final Map<UUID,Boolean>ENABLED=new ConcurrentHashMap<>();public static void set(CompanionEntity c,boolean v){ENABLED.put(c.m_20148_(),v);}public static boolean enabled(CompanionEntity c){return ENABLED.getOrDefault(c.m_20148_(),false);}private BodyguardController(){}
/**
 * Does nothing while the current target still passes m_6084_. Among monsters in the owner's box
 * grown by 12 whose Mob target is the owner, the one with the smallest owner m_20280_ wins, and
 * the current task is cancelled before it is targeted. With no such monster, an owner at or below
 * 35% of m_21233_ draws the companion at speed 1.35 once m_20280_ exceeds 25. Otherwise follow
 * mode pulls the companion in past 36 at the lower priority 300.
 */
public static void tick(CompanionEntity c){if(c.m_9236_().m_5776_()||c.f_19797_%10!=0||!enabled(c))return;if(!(c.getOwnerPlayer()instanceof ServerPlayer p))return;if(c.m_5448_()!=null&&c.m_5448_().m_6084_())return;LivingEntity best=null;double d=Double.MAX_VALUE;for(LivingEntity e:c.m_9236_().m_6443_(LivingEntity.class,p.m_20191_().m_82400_(12),x->x.m_6084_()&&x!=p&&x!=c)){if(!(e instanceof Monster))continue;boolean attackingOwner=e instanceof Mob m&&m.m_5448_()==p;if(!attackingOwner)continue;double dd=p.m_20280_(e);if(dd<d){d=dd;best=e;}}if(best!=null){TaskManager.cancelCurrentTask(c);c.m_6710_(best);NavigationArbiter.request(c,best,"bodyguard",700,1.25);}else if(p.m_21223_()<=p.m_21233_()*.35&&c.m_20280_(p)>25)NavigationArbiter.request(c,p,"bodyguard",700,1.35);else if(c.m_20280_(p)>36&&c.isFollowEnabled())NavigationArbiter.request(c,p,"follow",300,1.25);}public static void clear(UUID id){ENABLED.remove(id);}}
