/*
 * Runs a companion's combat decisions from one State object per companion UUID. tick() first flees
 * a primed creeper and manages the totem and shield in the offhand. It then continues a retreat,
 * starts one at critical health, drops or avoids targets judged unfavourable through
 * CombatLearning and CombatAssessor, or picks a dangerous nearby candidate. A kept target gets
 * armour, weapon and shield selection. Movement goes through NavigationArbiter with a "combat"
 * tag.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.autonomy.NavigationArbiter;
import com.eldetix.npcmind.crafting.InventoryOps;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.state.SkillProgression;
import com.eldetix.npcmind.task.TaskManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class AdaptiveCombatController {
    /**
     * lastSafeTick and avoidSince use -1 for unset, resumeTarget and resumeExplicit describe what
     * to pick up after a retreat, and forceFightUntil is the f_19797_ value before which the
     * fight-or-avoid assessment is skipped.
     */
    private static final class State {
        boolean retreating;
        UUID resumeTarget;
        boolean resumeExplicit;
        long retreatSince;
        long lastSafeTick = -1;
        long lastSay = -1000;
        long avoidSince = -1;
        long forceFightUntil;
    }
    /**
     * Entries are created on demand in tick() and removed only through clear().
     */
    private static final java.util.Map<UUID, State> STATES = new java.util.concurrent.ConcurrentHashMap<>();
    public static void tick(CompanionEntity c) {
        // Nothing runs while m_5776_ is true. Otherwise work runs only when f_19797_ is a multiple
        // of 5, so every interval below is checked in steps of 5.
        if (c.m_9236_().m_5776_() || c.f_19797_ % 5 != 0) return;
        if (c.isEating()) return;
        State st = STATES.computeIfAbsent(c.m_20148_(), k -> new State());
        // Run from the first nearby creeper that is ignited or swelling.
        for (Creeper cr : c.m_9236_().m_6443_(Creeper.class, c.m_20191_().m_82400_(7), e -> e.m_6084_() && (e.m_32311_() || e.m_32320_(0) > 0.1f))) { c.m_6710_(null); TaskManager.cancelCurrentTask(c); flee(c, cr); return; }
        // The restore and totem thresholds cannot both hold. With m_21233_ at 20, restoring needs
        // m_21223_ above 11 (above 14 with a target), while the totem needs 5.6 or less, or 9 or
        // less with a target, so one call never swaps both ways.
        restoreShieldAfterTotem(c);
        equipEmergencyTotem(c);
        shieldAgainstProjectiles(c);
        LivingEntity target = c.m_5448_();
        if (target != null && !target.m_6084_()) { c.m_6710_(null); target = null; }
        boolean explicit = c.isFriendlyCombat();
        double hp = c.m_21223_() + c.m_6103_(), max = c.m_21233_();
        List<LivingEntity> threats = threatsAround(c, target);
        LivingEntity nearest = nearest(c, threats);
        if (st.retreating) { handleRetreat(c, st, nearest, hp, max); return; }
        if (target == null && threats.isEmpty()) st.avoidSince = -1;
        else {
            double incoming = CombatAssessor.incomingDps(c, threats);
            // Friendly combat never triggers a retreat. With max 20, hp 7 is critical by the 35%
            // rule; hp 10 with incoming 4 is critical because 10 ≤ 12 and 10 < 12.
            boolean critical = !explicit && (hp <= max*.35 || (incoming > 0 && hp <= incoming*3 && hp < max*.6));
            if (critical) { startRetreat(c, st, target, false); return; }
        }
        // Outside friendly combat, a target that CombatLearning does not rate dangerous is
        // dropped. So is one beyond 576.0 by m_20280_ (24 squared). Navigation stops in both
        // cases.
        if (target != null && !explicit && !CombatLearning.dangerous(c, target)) { c.m_6710_(null); c.m_21573_().m_26573_(); target = null; }
        if (target != null && !explicit && c.m_20280_(target) > 576.0D) { c.m_6710_(null); c.m_21573_().m_26573_(); target = null; }
        // Runs on every second call, when f_19797_ is a multiple of 10, and not before
        // forceFightUntil; bodyguard mode passes 1.25 instead of 1.
        if (target != null && !explicit && c.f_19797_ % 10 == 0 && c.f_19797_ >= st.forceFightUntil) {
            List<LivingEntity> group = groupAround(c, target); CombatAssessor.Verdict v = CombatAssessor.assess(c, group, BodyguardController.enabled(c)?1.25:1);
            if (!v.fight()) { avoid(c, st, group, v); return; }
        }
        if (target == null) {
            if (explicit) { c.setFriendlyCombat(false); c.setFollowEnabled(false); TaskManager.finish(c, "combat_target", "SUCCESS combat_ended"); return; }
            // The candidate is the m_20270_-closest living entity within 12 of the block position
            // that CombatLearning marks dangerous and that passes m_142582_.
            LivingEntity candidate = c.m_9236_().m_6443_(LivingEntity.class, new AABB(c.m_20183_()).m_82400_(12), e -> e != c && e.m_6084_() && CombatLearning.dangerous(c, e) && c.m_142582_(e)).stream().min(Comparator.comparingDouble(c::m_20270_)).orElse(null);
            if (candidate == null) return;
            if (c.f_19797_ >= st.forceFightUntil) { List<LivingEntity> group = groupAround(c, candidate); CombatAssessor.Verdict v = CombatAssessor.assess(c, group, BodyguardController.enabled(c)?1.25:1); if (!v.fight()) { avoid(c, st, group, v); return; } }
            TaskManager.cancelCurrentTask(c); c.m_6710_(candidate); target = candidate;
        }
        // Each call with a kept target adds 1 COMBAT skill, so holding a fight for 100 of f_19797_
        // adds 20.
        st.avoidSince = -1; c.m_6710_(target); selectArmor(c); c.getCombatLearning().observeFight(target); c.getSkills().add(SkillProgression.Skill.COMBAT, 1);
        c.m_21563_().m_24960_(target, 30, 30); chooseWeapon(c, target); equipShield(c);
    }
    /**
     * With a bow in hand, ranged mode holds beyond 5, but switching to the bow needs more than 9.
     * At distance 7 a bow user keeps shooting and a melee user stays in melee. Nothing changes
     * while m_6117_ is true.
     */
    private static void chooseWeapon(CompanionEntity c, LivingEntity target) {
        if (c.m_6117_()) return;
        double dist = c.m_20270_(target); boolean holdingBow = c.m_21205_().m_41720_() instanceof BowItem;
        boolean wantRanged = CompanionRangedGoal.canShoot(c) && (holdingBow ? dist > 5 : dist > 9) && c.m_142582_(target);
        c.setRangedMode(wantRanged);
        if (wantRanged) equipBow(c); else selectWeapon(c, false);
    }
    private static void equipBow(CompanionEntity c) {
        if (c.m_21205_().m_41720_() instanceof BowItem) return;
        int slot = CompanionRangedGoal.findBowSlot(c); if (slot < 0) return;
        ItemStack old = c.m_21205_();
        if (!old.m_41619_() && !InventoryOps.canAdd(c.getCompanionInventory(), old)) return;
        ItemStack bow = c.getCompanionInventory().m_7407_(slot, 1); c.m_8061_(EquipmentSlot.MAINHAND, bow); if (!old.m_41619_()) InventoryOps.add(c.getCompanionInventory(), old);
    }
    private static void equipShield(CompanionEntity c) {
        if (c.m_6117_()) return;
        if (!c.m_21206_().m_41619_()) return;
        for (int i=0; i<c.getCompanionInventory().m_6643_(); i++) { ItemStack s=c.getCompanionInventory().m_8020_(i); if (!s.m_41619_() && s.m_41720_() instanceof net.minecraft.world.item.ShieldItem) { c.m_8061_(EquipmentSlot.OFFHAND, c.getCompanionInventory().m_7407_(i,1)); return; } }
    }

    /**
     * Undoes equipEmergencyTotem once the danger passes. It waits while m_21223_ is at or below
     * 55% of m_21233_ (70% with a target), and it only replaces an empty offhand or one holding
     * Items.f_42747_.
     */
    private static void restoreShieldAfterTotem(CompanionEntity c) {
        if (!c.isShieldDisplacedByTotem() || c.m_6117_()) return;
        boolean stillCritical = c.m_21223_() <= c.m_21233_() * 0.55F || (c.m_5448_() != null && c.m_21223_() <= c.m_21233_() * 0.70F);
        if (stillCritical) return;
        ItemStack off = c.m_21206_();
        if (!off.m_41619_() && !off.m_150930_(net.minecraft.world.item.Items.f_42747_)) return;
        for (int i = 0; i < c.getCompanionInventory().m_6643_(); i++) {
            ItemStack s = c.getCompanionInventory().m_8020_(i);
            if (s.m_41619_() || !(s.m_41720_() instanceof net.minecraft.world.item.ShieldItem)) continue;
            ItemStack remembered = c.getDisplacedShield();
            if (!remembered.m_41619_() && !ItemStack.m_150942_(s, remembered)) continue;
            ItemStack shield = s.m_41777_();
            if (!off.m_41619_()) c.getCompanionInventory().m_6836_(i, off.m_41777_()); else c.getCompanionInventory().m_6836_(i, ItemStack.f_41583_);
            c.m_8061_(EquipmentSlot.OFFHAND, shield); c.getCompanionInventory().m_6596_();
            c.setShieldDisplacedByTotem(false); c.clearDisplacedShield(); return;
        }
        // If no shield was found and the offhand no longer holds Items.f_42747_, the flag and
        // memory are dropped; while that item stays equipped, the search repeats on later calls.
        if (off.m_41619_() || !off.m_150930_(net.minecraft.world.item.Items.f_42747_)) { c.setShieldDisplacedByTotem(false); c.clearDisplacedShield(); }
    }

    private static void equipEmergencyTotem(CompanionEntity c) {
        ItemStack off = c.m_21206_();
        // && binds tighter than ||, so the target requirement applies only to the sum clause. With
        // m_21233_ at 20, m_21223_ of 5 qualifies alone, while 8 plus m_6103_ of 1 qualifies only
        // with a target.
        boolean critical = c.m_21223_() <= c.m_21233_() * 0.28F || (c.m_21223_() + c.m_6103_()) <= c.m_21233_() * 0.45F && c.m_5448_() != null;
        if (!critical || off.m_150930_(net.minecraft.world.item.Items.f_42747_)) return;
        int slot = -1;
        for (int i = 0; i < c.getCompanionInventory().m_6643_(); i++) if (c.getCompanionInventory().m_8020_(i).m_150930_(net.minecraft.world.item.Items.f_42747_)) { slot = i; break; }
        if (slot < 0 || (!off.m_41619_() && !InventoryOps.canAdd(c.getCompanionInventory(), off))) return;
        // The shield is remembered before the swap so that restoreShieldAfterTotem can bring back
        // that same stack.
        if (off.m_41720_() instanceof net.minecraft.world.item.ShieldItem) { c.setShieldDisplacedByTotem(true); c.rememberDisplacedShield(off); }
        ItemStack totem = c.getCompanionInventory().m_7407_(slot, 1);
        if (!off.m_41619_()) InventoryOps.add(c.getCompanionInventory(), off);
        c.m_8061_(EquipmentSlot.OFFHAND, totem);
    }

    /**
     * Skipped without a shield in the offhand or with a target within 6. An arrow not owned by the
     * companion counts as incoming when its squared speed is at least .01 and its direction meets
     * the vector to a point 1 above the companion at a dot product over .85, about 32 degrees.
     */
    private static void shieldAgainstProjectiles(CompanionEntity c) {
        if (!(c.m_21206_().m_41720_() instanceof net.minecraft.world.item.ShieldItem)) return;
        LivingEntity t=c.m_5448_(); if (t!=null && c.m_20270_(t)<=6) return;
        boolean incoming=false; Vec3 me=c.m_20182_().m_82520_(0,1,0);
        for (AbstractArrow a : c.m_9236_().m_6443_(AbstractArrow.class,c.m_20191_().m_82400_(10),x->x.m_19749_()!=c)) {
            Vec3 v=a.m_20184_(); if (v.m_82556_()<.01) continue; Vec3 to=me.m_82546_(a.m_20182_()); if (to.m_82556_()<.01) continue;
            if (to.m_82541_().m_82526_(v.m_82541_())>.85) { incoming=true; break; }
        }
        boolean shieldUp=c.m_6117_() && c.m_7655_()==InteractionHand.OFF_HAND;
        if (incoming && !c.m_6117_()) c.m_6672_(InteractionHand.OFF_HAND); else if (!incoming && shieldUp) c.m_5810_();
    }
    private static void startRetreat(CompanionEntity c, State st, LivingEntity target, boolean explicit) { st.retreating=true; st.retreatSince=c.f_19797_; st.lastSafeTick=-1; st.resumeTarget=target!=null?target.m_20148_():null; st.resumeExplicit=explicit; TaskManager.cancelCurrentTask(c); c.m_6710_(null); c.m_21573_().m_26573_(); c.getCombatLearning().retreat(); say(c,st,"صحتي صارت واطية، راح أنسحب وأتعالج."); }
    private static void handleRetreat(CompanionEntity c, State st, LivingEntity nearest, double hp, double max) {
        c.m_6710_(null); if (nearest==null) { if (st.lastSafeTick<0) st.lastSafeTick=c.f_19797_; } else st.lastSafeTick=-1;
        // The retreat ends on any of these: hp at least 70% of max, more than 100 of f_19797_ with
        // no threat, or more than 1200 since it began. If no threat is first seen at 400, it ends
        // at 505.
        boolean healthy=hp>=max*.70, safeLong=st.lastSafeTick>=0 && c.f_19797_-st.lastSafeTick>100, timeout=c.f_19797_-st.retreatSince>1200;
        // With no threat the distance counts as 99, so eating is tried first; if startEating(true)
        // returns true, the call ends.
        if (healthy||safeLong||timeout) endRetreat(c,st,healthy); else { double dist=nearest==null?99:c.m_20270_(nearest); if (dist>5 && c.startEating(true)) return; if (nearest!=null) flee(c,nearest); }
    }
    /**
     * Friendly combat resumes only after a healthy exit with an explicit stored target that is
     * still found by UUID and passes m_6084_. Every other exit clears friendly combat.
     */
    private static void endRetreat(CompanionEntity c, State st, boolean healthy) { st.retreating=false; st.lastSafeTick=-1; boolean resumed=false; if (healthy && st.resumeExplicit && st.resumeTarget!=null && c.m_9236_() instanceof ServerLevel sl) { Entity e=sl.m_8791_(st.resumeTarget); if (e instanceof LivingEntity le && le.m_6084_()) { c.setFriendlyCombat(true); c.m_6710_(le); resumed=true; say(c,st,"رجعت لي صحتي، نكمل."); } } if (!resumed) c.setFriendlyCombat(false); st.resumeTarget=null; }
    /**
     * If the nearest group member stays within 9 by m_20280_ for more than 100 of f_19797_,
     * forceFightUntil moves 200 ahead, which skips both assessments in tick() until then.
     */
    private static void avoid(CompanionEntity c, State st, List<LivingEntity> group, CombatAssessor.Verdict v) { TaskManager.cancelCurrentTask(c); c.m_6710_(null); if (st.avoidSince<0) st.avoidSince=c.f_19797_; LivingEntity n=nearest(c,group); if (n!=null) flee(c,n); say(c,st,"المعركة مو متكافئة ("+v.reason()+")، راح أبتعد."); if (n!=null && c.m_20280_(n)<9 && c.f_19797_-st.avoidSince>100) { st.forceFightUntil=c.f_19797_+200; st.avoidSince=-1; say(c,st,"ما كدرت أهرب، راح أدافع عن نفسي."); } }
    /**
     * With the owner in the same level and not the threat, the goal is 3 past the owner on the
     * side away from the threat; otherwise it is 14 straight away from the threat. Example: owner
     * at x 10, threat at x 0, same z: ol 10, goal x 13. The .001 floor avoids dividing by zero.
     */
    private static void flee(CompanionEntity c, LivingEntity from) { BlockPos goal; Player owner=c.getOwnerPlayer(); double tx,tz; if (owner!=null && owner!=from && owner.m_9236_()==c.m_9236_()) { double ox=owner.m_20185_()-from.m_20185_(), oz=owner.m_20189_()-from.m_20189_(); double ol=Math.max(.001,Math.sqrt(ox*ox+oz*oz)); tx=owner.m_20185_()+ox/ol*3; tz=owner.m_20189_()+oz/ol*3; } else { double ax=c.m_20185_()-from.m_20185_(), az=c.m_20189_()-from.m_20189_(); double al=Math.max(.001,Math.sqrt(ax*ax+az*az)); tx=c.m_20185_()+ax/al*14; tz=c.m_20189_()+az/al*14; } goal=new BlockPos((int)Math.floor(tx),(int)Math.floor(c.m_20186_()),(int)Math.floor(tz)); NavigationArbiter.request(c,goal,"combat",800,1.35); }
    /**
     * At most one message per 200 of f_19797_ per companion; messages inside that window are
     * dropped, not queued.
     */
    private static void say(CompanionEntity c, State st, String msg) { if (c.f_19797_-st.lastSay>=200) { st.lastSay=c.f_19797_; c.say(msg); } }
    /**
     * Collects the target plus any Monster whose m_5448_ is the companion or its owner. The list
     * is copied into an ArrayList so that groupAround can append to it.
     */
    private static List<LivingEntity> threatsAround(CompanionEntity c, LivingEntity target) { Player owner=c.getOwnerPlayer(); return new ArrayList<>(c.m_9236_().m_6443_(LivingEntity.class,c.m_20191_().m_82400_(10),e->e!=c&&e.m_6084_()&&(e==target||e instanceof Monster m&&(m.m_5448_()==c||(owner!=null&&m.m_5448_()==owner))))); }
    private static List<LivingEntity> groupAround(CompanionEntity c, LivingEntity target) { List<LivingEntity> l=threatsAround(c,target); if (!l.contains(target)) l.add(target); return l; }
    private static LivingEntity nearest(CompanionEntity c, List<LivingEntity> list) { LivingEntity best=null; double bd=Double.MAX_VALUE; for (LivingEntity e:list) { double d=c.m_20280_(e); if (d<bd) { bd=d; best=e; } } return best; }
    /**
     * For each armour slot, takes the inventory stack whose armorScore strictly beats the worn
     * piece, but only if the worn piece can be stored back.
     */
    private static void selectArmor(CompanionEntity c) { for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD,EquipmentSlot.CHEST,EquipmentSlot.LEGS,EquipmentSlot.FEET}) { double current=EquipmentAnalyzer.armorScore(c.m_6844_(slot),slot); int best=-1; double bestScore=current; for (int i=0;i<c.getCompanionInventory().m_6643_();i++) { ItemStack stack=c.getCompanionInventory().m_8020_(i); double score=EquipmentAnalyzer.armorScore(stack,slot); if (score>bestScore) { bestScore=score; best=i; } } if (best>=0) { ItemStack old=c.m_6844_(slot); if (old.m_41619_() || InventoryOps.canAdd(c.getCompanionInventory(),old)) { ItemStack replacement=c.getCompanionInventory().m_7407_(best,1); c.m_8061_(slot,replacement); if (!old.m_41619_()) InventoryOps.add(c.getCompanionInventory(),old); } } } }
    /**
     * Only melee weapons are ranked. The held item stays if it is melee and scores at least as
     * high as the best, and the swap is skipped when the old stack cannot be stored.
     */
    private static void selectWeapon(CompanionEntity c, boolean ranged) { int best=-1; double score=-1; for (int i=0;i<c.getCompanionInventory().m_6643_();i++) { ItemStack s=c.getCompanionInventory().m_8020_(i); if (!isMeleeWeapon(s)) continue; double v=EquipmentAnalyzer.combatScore(s,ranged); if (v>score) { score=v; best=i; } } if (best>=0) { ItemStack old=c.m_21205_(); if (isMeleeWeapon(old) && EquipmentAnalyzer.combatScore(c.m_21205_(),ranged)>=score) return; if (!old.m_41619_() && !InventoryOps.canAdd(c.getCompanionInventory(),old)) return; ItemStack replacement=c.getCompanionInventory().m_7407_(best,1); c.m_8061_(EquipmentSlot.MAINHAND, replacement); if (!old.m_41619_()) InventoryOps.add(c.getCompanionInventory(),old); } }
    private static boolean isMeleeWeapon(ItemStack s) { return EquipmentAnalyzer.isCombatWeapon(s) && !(s.m_41720_() instanceof net.minecraft.world.item.ProjectileWeaponItem) && !(s.m_41720_() instanceof net.minecraft.world.item.ShieldItem); }
    /**
     * Drops the companion's State, including any retreat or forced-fight timers.
     */
    public static void clear(UUID id) { STATES.remove(id); }
    private AdaptiveCombatController() {}
}
