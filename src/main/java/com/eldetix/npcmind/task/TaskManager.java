/*
 * Runs per-companion queues of body tasks (walking, mining one block, tunnelling, waiting on
 * outside jobs) and reports their outcomes as status strings. Command methods append tasks to a
 * FIFO deque keyed by the companion's UUID, and tick runs only the head task of each queue once
 * per call, popping it when it sets done. A finished task's status goes into LAST_RESULT, which
 * takeLastResult hands out once. MineTask and TunnelTask nest further MineTasks for blockers and
 * tunnel blocks, and all movement goes through NavigationArbiter under the "task" key, which
 * cancelCurrentTask releases.
 */
package com.eldetix.npcmind.task;

import com.eldetix.npcmind.autonomy.NavigationArbiter;
import com.eldetix.npcmind.debug.Trace;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.state.SkillProgression;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;

/** Queued companion body tasks: real tool durability, real block drops. */
public final class TaskManager {
    /**
     * Each companion's pending tasks, head first; concurrent collections let command methods add
     * or remove queues while tick iterates the map.
     */
    private static final Map<UUID, ConcurrentLinkedDeque<Task>> TASKS=new ConcurrentHashMap<>();
    /**
     * Validates before touching the queue, so a rejected move leaves any running task intact; a
     * valid move replaces the whole queue rather than appending.
     */
    public static String move(CompanionEntity companion, BlockPos target){
        if(!(companion.m_9236_() instanceof ServerLevel level)) return "ERROR not_server";
        if(target==null) return "ERROR missing_target";
        if(!level.m_46805_(target)) return "FAILED target_chunk_not_loaded";
        // Targets past the 65536 limit on this distance value are refused outright instead of
        // queued.
        if(companion.m_20183_().m_123331_(target)>65536) return "FAILED target_too_far";
        BlockState state=level.m_8055_(target);
        // Refuses any target holding fluid or one of two specific block types, reporting it as
        // hazardous.
        if(!state.m_60819_().m_76178_()||state.m_60713_(Blocks.f_49991_)||state.m_60713_(Blocks.f_50083_)) return "DENIED hazardous_target";
        cancelCurrentTask(companion);
        // cancelCurrentTask has just removed the map entry, so computeIfAbsent creates a fresh
        // deque and the MoveTask is its only task; this is also why move needs no queue-size cap.
        ConcurrentLinkedDeque<Task> q=TASKS.computeIfAbsent(companion.m_20148_(),k->new ConcurrentLinkedDeque<>()); q.addLast(new MoveTask(target));
        NavigationArbiter.request(companion,target,"task",500,1.15);
        Trace.log("TASK","move START from={} to={}",companion.m_20183_(),target);
        return "STARTED action_id="+q.peekLast().actionId+" move_to target="+target;
    }
    /**
     * Unlike move, appends behind existing tasks and needs the owner online, since MineTask breaks
     * blocks on the owner's behalf; the queue holds at most 8 tasks.
     */
    public static String mine(CompanionEntity companion, BlockPos target) { if(!(companion.getOwnerPlayer() instanceof ServerPlayer)) return "DENIED owner is not online"; ConcurrentLinkedDeque<Task> q=TASKS.computeIfAbsent(companion.m_20148_(),k->new ConcurrentLinkedDeque<>()); if(q.size()>=8) return "FAILED task_queue_full max=8"; q.addLast(new MineTask(target)); Trace.log("TASK","mine START block={}",target); return "STARTED action_id="+q.peekLast().actionId+" mine_block target="+target; }
    /**
     * ((dirIndex%4)+4)%4 maps any int, including negatives, onto the four directions, e.g. -1
     * gives 3, WEST; the queued step count is clamped to 1..16.
     */
    public static String tunnel(CompanionEntity c, int dirIndex, int steps, boolean down){ if(!(c.getOwnerPlayer() instanceof ServerPlayer)) return "DENIED owner is not online"; ConcurrentLinkedDeque<Task> q=TASKS.computeIfAbsent(c.m_20148_(),k->new ConcurrentLinkedDeque<>()); if(q.size()>=8) return "FAILED task_queue_full max=8"; Direction[] dirs={Direction.NORTH,Direction.EAST,Direction.SOUTH,Direction.WEST}; q.addLast(new TunnelTask(dirs[((dirIndex%4)+4)%4],Math.max(1,Math.min(16,steps)),down)); return "STARTED action_id="+q.peekLast().actionId+" tunnel dir="+dirs[((dirIndex%4)+4)%4]+" steps="+steps+" down="+down; }
    /**
     * Queues a task for a job that runs elsewhere (a furnace, a fight) and answered STARTED, so the agent loop's wait
     * reads its outcome: it stays RUNNING until the job hands in its result through finish, or ends in TIMEOUT after maxTicks.
     */
    public static String await(CompanionEntity c, String label, int maxTicks){ ConcurrentLinkedDeque<Task> q=TASKS.computeIfAbsent(c.m_20148_(),k->new ConcurrentLinkedDeque<>()); if(q.size()>=8) return "FAILED task_queue_full max=8"; q.addLast(new AwaitTask(label,maxTicks)); return "STARTED action_id="+q.peekLast().actionId+" "+label; }
    /**
     * Marks every not-yet-done AwaitTask with this label, and the result becomes its status; it is
     * only recorded in LAST_RESULT once tick reaches that task at the head of the queue. Unknown
     * labels or companions with no queue are ignored.
     */
    public static void finish(CompanionEntity c, String label, String result){ ConcurrentLinkedDeque<Task> q=TASKS.get(c.m_20148_()); if(q!=null) for(Task t:q) if(t instanceof AwaitTask a&&a.label.equals(label)&&!a.done){ a.status=result; a.done=true; } }
    /**
     * remove makes each result readable once; returns null when nothing has finished since the
     * last call.
     */
    public static String takeLastResult(CompanionEntity companion){ return LAST_RESULT.remove(companion.m_20148_()); }
    private static final Map<UUID,String> LAST_RESULT=new ConcurrentHashMap<>();
    /**
     * True while a queue with at least one task exists, including tasks still waiting behind the
     * head.
     */
    public static boolean isActive(CompanionEntity companion){ ConcurrentLinkedDeque<Task> q=TASKS.get(companion.m_20148_()); return q!=null&&!q.isEmpty(); }
    /**
     * Drops the whole queue, not just the head, then releases the "task" navigation claim and
     * stops navigation. The head's CANCELLED status never reaches LAST_RESULT because tick no
     * longer sees the removed queue. Returns whether a queue existed.
     */
    public static boolean cancelCurrentTask(CompanionEntity companion){ ConcurrentLinkedDeque<Task> q=TASKS.remove(companion.m_20148_()); NavigationArbiter.release(companion,"task"); companion.m_21573_().m_26573_(); companion.m_6710_(null); if(q!=null){ Task t=q.peekFirst(); if(t!=null) t.status="CANCELLED by newer command"; return true; } return false; }
    /**
     * Only when something was cancelled does it write a survival_reflex failure into LAST_RESULT,
     * so the agent's next takeLastResult sees why its action stopped.
     */
    public static boolean cancelForReflex(CompanionEntity companion,String reason){ boolean cancelled=cancelCurrentTask(companion); if(cancelled) LAST_RESULT.put(companion.m_20148_(),"FAILED survival_reflex "+reason); return cancelled; }
    /**
     * Reports the head task only, e.g. "action_id=<uuid> RUNNING mining ... queue=2", or IDLE with
     * no queue.
     */
    public static String status(CompanionEntity companion){ ConcurrentLinkedDeque<Task> q=TASKS.get(companion.m_20148_()); Task t=q==null?null:q.peekFirst(); return t==null?"IDLE":"action_id="+t.actionId+" "+t.status+" queue="+q.size(); }
    /**
     * Each entry is looked up in this level; companions not found here are skipped, not removed,
     * leaving them to another level's call. One tick of the head task per call means the next task
     * starts on the following call. remove(key, q) only removes the exact deque seen, so one
     * freshly installed by move is kept.
     */
    public static void tick(ServerLevel level){ for(Map.Entry<UUID,ConcurrentLinkedDeque<Task>> entry:TASKS.entrySet()){ Entity actor=level.m_8791_(entry.getKey()); if(!(actor instanceof CompanionEntity c)) continue; ConcurrentLinkedDeque<Task> q=entry.getValue(); Task task=q.peekFirst(); if(task==null){ TASKS.remove(entry.getKey(),q); continue; } task.tick(c); if(task.done) {Trace.log("TASK","DONE action_id={} status={}",task.actionId,Trace.clip(task.status)); LAST_RESULT.put(entry.getKey(),task.status); q.pollFirst();} if(q.isEmpty()) TASKS.remove(entry.getKey(),q); } }
    /**
     * Counts down only while not done: with maxTicks 3, ticksLeft goes 2, 1, 0, -1 and it times
     * out on the fourth tick unless finish set done first.
     */
    private static final class AwaitTask extends Task{final String label; int ticksLeft; AwaitTask(String label,int maxTicks){this.label=label; this.ticksLeft=maxTicks;} @Override void tick(CompanionEntity c){ if(!done&&--ticksLeft<0){status="TIMEOUT "+label; done=true;} }}
    /**
     * Base task: actionId is a random UUID returned to the caller, status starts as RUNNING, and
     * done tells tick to record the status and pop the task.
     */
    private static abstract class Task{final String actionId=UUID.randomUUID().toString(); String status="RUNNING"; boolean done; abstract void tick(CompanionEntity c);}
    /**
     * d is a squared distance (its square root is reported), so 2.25 means within 1.5 blocks of
     * the block centre. Navigation is re-requested every 10 companion ticks; the task fails when
     * navigation reports done while still farther away, and has no timeout of its own.
     */
    private static final class MoveTask extends Task{final BlockPos target; MoveTask(BlockPos target){this.target=target;} @Override void tick(CompanionEntity c){ double d=c.m_20275_(target.m_123341_()+.5,target.m_123342_(),target.m_123343_()+.5); if(d<=2.25){status="SUCCESS reached "+target; done=true; return;} if(c.f_19797_%10==0) NavigationArbiter.request(c,target,"task",500,1.15); if(c.m_21573_().m_26571_()&&d>2.25){status="FAILED navigation stopped before target; actual_distance="+Math.sqrt(d); done=true;} }}
    private static final class MineTask extends Task{
        /**
         * requiredTicks of -1 means the mining time is not yet computed; permitted caches the
         * protection check; accessTask is a nested MineTask clearing a blocker on the way.
         */
        final BlockPos target; int miningTicks=0; int requiredTicks=-1; int age=0; boolean permitted=false; MineTask accessTask;
        MineTask(BlockPos target){this.target=target;}
        /**
         * Steps run in order: age timeout after 500 ticks (counted even while the chunk is
         * unloaded), already-air success, owner and protection checks (the break event fired once,
         * as the owner), hardness, tool choice, then distance bands. Beyond 25.0 it walks; between
         * 6.25 and 25.0 it first digs a natural blocker in the line of sight; within 6.25 it fixes
         * requiredTicks once, from the tool held then, and counts mining ticks, swinging on ticks
         * 1, 5, 9 and so on. At the end it rechecks the block, drops loot only if harvestable, and
         * charges tool durability only when the break succeeded.
         */
        @Override void tick(CompanionEntity c){if(!(c.m_9236_() instanceof ServerLevel level)){status="FAILED not server level";done=true;return;} if(++age>500){status="FAILED timeout unreachable "+target;done=true;return;} if(!level.m_46749_(target)) return; BlockState state=level.m_8055_(target); if(state.m_60795_()){status="SUCCESS block already air";done=true;return;} if(!(c.getOwnerPlayer() instanceof ServerPlayer owner)){status="DENIED owner is not online";done=true;return;} if(!permitted){ if(!level.m_7966_(owner,target)||ForgeHooks.onBlockBreakEvent(level,owner.f_8941_.m_9290_(),owner,target)==-1){status="DENIED block protection or spawn protection at "+target;done=true;return;} permitted=true;} float hardness=state.m_60800_(level,target); if(hardness<0){status="FAILED block cannot be destroyed";done=true;return;} equipBestMiningTool(c,state); ItemStack tool=c.m_21205_(); double d=c.m_146892_().m_82557_(Vec3.m_82512_(target)); if(d>25.0){c.m_21563_().m_24950_(target.m_123341_()+.5,target.m_123342_()+.5,target.m_123343_()+.5,30,30); NavigationArbiter.request(c,target,"task",500,1.15); status="RUNNING moving_to_block"; c.playAnimationAction((byte)0,0); return;} if(accessTask!=null){accessTask.tick(c); if(!accessTask.done) return; if(accessTask.status.startsWith("FAILED")||accessTask.status.startsWith("DENIED")){status="FAILED access_path "+accessTask.status; done=true; return;} accessTask=null; return;} if(d>6.25){ BlockPos blocker=findNaturalAccessBlock(level,c,target); if(blocker!=null&&!blocker.equals(target)){accessTask=new MineTask(blocker); status="RUNNING opening_access_path blocker="+blocker+" target="+target; accessTask.tick(c); return;} NavigationArbiter.request(c,target,"task",500,1.15); status="RUNNING moving_to_block"; return;} if(requiredTicks<0){ requiredTicks=calculateMiningTicks(level,state,target,tool); miningTicks=0; c.m_21573_().m_26573_(); } c.m_21563_().m_24950_(target.m_123341_()+.5,target.m_123342_()+.5,target.m_123343_()+.5,30,30); c.playAnimationAction((byte)1,5); miningTicks++; status="RUNNING mining "+target+" progress="+miningTicks+"/"+requiredTicks; if((miningTicks&3)==1) c.m_21011_(InteractionHand.MAIN_HAND,true); if(miningTicks<requiredTicks) return; BlockState finalState=level.m_8055_(target); if(finalState.m_60795_()){c.playAnimationAction((byte)0,0);status="SUCCESS block changed to air while mining";done=true;return;} if(!finalState.m_60713_(state.m_60734_())){c.playAnimationAction((byte)0,0);status="FAILED block changed while mining";done=true;return;} c.enablePickup(200); boolean canHarvest=!finalState.m_60834_()||(!tool.m_41619_()&&tool.m_41735_(finalState)); if(canHarvest){BlockEntity be=level.m_7702_(target); Block.m_49881_(finalState,level,target,be,c,tool);} boolean broken=level.m_46953_(target,false,c); if(broken&&!tool.m_41619_()&&tool.m_41763_()){tool.m_41622_(1,c,living->{}); c.m_8061_(EquipmentSlot.MAINHAND,tool);} if(broken){c.getSkills().add(SkillProgression.Skill.MINING,10); c.getCompanionState().positiveEvent();} c.playAnimationAction((byte)0,0); status=broken?"SUCCESS mined "+target+" tool="+(tool.m_41619_()?"hand":tool.m_41786_().getString()):"FAILED destroyBlock returned false for "+target; done=true; }
        /**
         * Swaps copies of the best inventory stack and the held stack; the 0.001 margin keeps the
         * held item on ties.
         */
        private static void equipBestMiningTool(CompanionEntity c, BlockState state){ ItemStack held=c.m_21205_(); double bestScore=miningToolScore(held,state); int bestInv=-1; for(int i=0;i<c.getCompanionInventory().m_6643_();i++){ ItemStack stack=c.getCompanionInventory().m_8020_(i); double score=miningToolScore(stack,state); if(score>bestScore+0.001){bestScore=score;bestInv=i;} } if(bestInv<0) return; ItemStack next=c.getCompanionInventory().m_8020_(bestInv).m_41777_(); ItemStack previous=c.m_21205_().m_41777_(); c.getCompanionInventory().m_6836_(bestInv,previous); c.m_8061_(EquipmentSlot.MAINHAND,next); c.getCompanionInventory().m_6596_(); }
        /**
         * Empty hand scores 0.25, a wrong tool on a block needing one scores 0, anything else 1000
         * plus speed (speed 6 gives 1006), so any usable item beats the bare hand.
         */
        private static double miningToolScore(ItemStack stack, BlockState state){ if(stack==null||stack.m_41619_()) return .25; float speed=stack.m_41691_(state); if(speed<=0) speed=1; boolean correct=!state.m_60834_()||stack.m_41735_(state); if(state.m_60834_()&&!correct) return 0; return 1000+speed; }
        /**
         * Casts a ray from the eyes to the target's centre against collision shapes, ignoring
         * fluids; only a dry block of a natural type counts as a blocker worth digging, otherwise
         * null sends MineTask back to plain navigation.
         */
        private static BlockPos findNaturalAccessBlock(ServerLevel level,CompanionEntity companion,BlockPos target){ Vec3 eye=companion.m_146892_(); Vec3 end=new Vec3(target.m_123341_()+.5,target.m_123342_()+.5,target.m_123343_()+.5); BlockHitResult hit=level.m_45547_(new ClipContext(eye,end,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,companion)); if(hit.m_6662_()!=HitResult.Type.BLOCK) return null; BlockPos blocker=hit.m_82425_(); if(blocker.equals(target)) return null; BlockState state=level.m_8055_(blocker); if(state.m_60795_()||!state.m_60819_().m_76178_()) return null; return isNaturalAccessBlock(state)?blocker.m_7949_():null; }
        /**
         * A fixed set of fourteen block types that MineTask may dig through to reach its target.
         */
        private static boolean isNaturalAccessBlock(BlockState s){ return s.m_60713_(Blocks.f_50493_)||s.m_60713_(Blocks.f_50440_)||s.m_60713_(Blocks.f_50546_)||s.m_60713_(Blocks.f_152549_)||s.m_60713_(Blocks.f_49994_)||s.m_60713_(Blocks.f_49992_)||s.m_60713_(Blocks.f_49993_)||s.m_60713_(Blocks.f_50069_)||s.m_60713_(Blocks.f_152550_)||s.m_60713_(Blocks.f_152496_)||s.m_60713_(Blocks.f_50334_)||s.m_60713_(Blocks.f_50228_)||s.m_60713_(Blocks.f_50122_)||s.m_60713_(Blocks.f_50134_); }
        /**
         * Ticks = ceil(1 / (speed / hardness / 30)), or /100 with a wrong tool, clamped to 4..60.
         * Hardness 1.5 with speed 6 and the right tool gives 6/1.5/30 ≈ 0.133, so 8 ticks;
         * hardness 3 bare-handed on a block needing a tool gives 300, clamped to 60.
         */
        private static int calculateMiningTicks(ServerLevel level,BlockState state,BlockPos pos,ItemStack tool){ float hardness=state.m_60800_(level,pos); if(hardness<=0) hardness=1; float speed=tool.m_41619_()?1:tool.m_41691_(state); if(speed<=0) speed=1; boolean correct=!state.m_60834_()||tool.m_41735_(state); double damagePerTick=speed/hardness/(correct?30.0:100.0); int ticks=(int)Math.ceil(1.0/Math.max(.0001,damagePerTick)); return Math.max(4,Math.min(60,ticks)); }
    }
    private static final class TunnelTask extends Task{
        /**
         * pending holds blocks of the current step still to check; nextFeet is where the companion
         * must stand before stepsLeft drops; moveTicks limits that walk.
         */
        final Direction dir; final boolean down; int stepsLeft; MineTask current; final ArrayDeque<BlockPos> pending=new ArrayDeque<>(); BlockPos nextFeet; int moveTicks;
        TunnelTask(Direction dir,int steps,boolean down){this.dir=dir;this.stepsLeft=steps;this.down=down;}
        /**
         * Records the failure reason and ends the task; callers return right after.
         */
        private void fail(String reason){status="FAILED "+reason;done=true;}
        /**
         * Each step cycles through planning, digging and walking: planning checks a 3x3x4 box
         * around the next feet position for unloaded chunks and fluid, requires solid floor unless
         * going down, and stops within six blocks of the level's lowest height. Pending blocks are
         * dug neck, ahead, then the lower block when going down, skipping air and blocks with
         * empty collision. Arriving within squared distance 0.6 completes a step; walking longer
         * than 140 ticks fails.
         */
        @Override void tick(CompanionEntity c){ if(!(c.m_9236_() instanceof ServerLevel level)){fail("not server level");return;} if(current!=null){current.tick(c); if(!current.done) return; if(current.status.startsWith("DENIED")||current.status.startsWith("FAILED")){fail("tunnel_blocked "+current.status);return;} current=null;} while(!pending.isEmpty()){ BlockPos pos=pending.pollFirst(); BlockState state=level.m_8055_(pos); if(!state.m_60795_()&&!state.m_60812_(level,pos).m_83281_()){current=new MineTask(pos);status="RUNNING tunnel digging "+pos;return;}} if(nextFeet!=null){ double d=c.m_20275_(nextFeet.m_123341_()+.5,nextFeet.m_123342_(),nextFeet.m_123343_()+.5); if(d<=.6){nextFeet=null;stepsLeft--; if(stepsLeft<=0){status="SUCCESS tunnel_done";done=true;} return;} moveTicks++; if(moveTicks%10==1) NavigationArbiter.request(c,nextFeet,"task",500,1.0); if(moveTicks>140) fail("could_not_step_into_tunnel"); return;} BlockPos feet=c.m_20183_(); BlockPos ahead=feet.m_121945_(dir); BlockPos neck=ahead.m_7494_(); BlockPos feetAhead=down?ahead.m_7495_():ahead; for(int x=-1;x<=1;x++)for(int y=-1;y<=2;y++)for(int z=-1;z<=1;z++){ BlockPos p=feetAhead.m_7918_(x,y,z); if(!level.m_46805_(p)){fail("unloaded_chunk_ahead");return;} if(!level.m_6425_(p).m_76178_()){fail("fluid_ahead");return;}} if(!down){ BlockPos floor=feetAhead.m_7495_(); if(level.m_8055_(floor).m_60812_(level,floor).m_83281_()){fail("drop_ahead");return;}} if(feetAhead.m_123342_()<=level.m_141937_()+6){fail("too_deep");return;} pending.addLast(neck); pending.addLast(ahead); if(down) pending.addLast(feetAhead); nextFeet=feetAhead; moveTicks=0; status="RUNNING tunnel planning step"; }
    }
    /**
     * Only static methods are used, so no instances are created.
     */
    private TaskManager(){}
}
