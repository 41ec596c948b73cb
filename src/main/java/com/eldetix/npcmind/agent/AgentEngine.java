/*
 * Runs a companion's planning loop on a daemon worker pool. Each request becomes a job with a
 * generation number. The job alternates between choosing one tool (from a deterministic router on
 * the first step, or from a Groq chat-completions call), running it on the server thread, waiting
 * for any task it queued, and judging before and after world snapshots with the critic. Every
 * world read or write is posted through server.execute and awaited with a bounded
 * CompletableFuture, so worker threads never touch entities directly. Static per-companion maps
 * hold the active job and its generation, and a newer player request bumps the generation so stale
 * work stops. Groq calls pass a per-minute, per-day and token budget guarded by one lock.
 */
package com.eldetix.npcmind.agent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eldetix.npcmind.Config;
import com.eldetix.npcmind.NPCMind;
import com.eldetix.npcmind.core.ActionJournal;
import com.eldetix.npcmind.core.CriticEngine;
import com.eldetix.npcmind.core.SkillLibrary;
import com.eldetix.npcmind.core.WorldSnapshot;
import com.eldetix.npcmind.debug.AuditLog;
import com.eldetix.npcmind.debug.Trace;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.knowledge.WorldContext;
import com.eldetix.npcmind.memory.MemoryStore;
import com.eldetix.npcmind.task.TaskManager;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.ToolRegistry;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class AgentEngine {
    /**
     * Shared by diagnose and requestDecision; only the connect timeout is set here, and each
     * request sets its own overall timeout (8 seconds for diagnose, 45 seconds for a decision).
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(6)).build();
    /**
     * A cached pool grows as needed; each job occupies two threads (the loop and its watcher), and
     * daemon threads do not keep the JVM alive at shutdown.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "npcmind-brain");
        t.setDaemon(true);
        return t;
    });
    /**
     * Companion UUID to its running loop future; the watcher removes an entry only while it still
     * maps to that exact future, so an older job's watcher cannot drop a newer job's entry.
     */
    private static final Map<UUID, Future<?>> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Per-companion counter; a loop keeps the value it started with and treats any change as
     * cancellation. Example: a job runs at 3, a player request bumps it to 4 to stop it, then
     * takes 5 for the new job.
     */
    private static final Map<UUID, Long> GENERATION = new ConcurrentHashMap<>();
    /**
     * Snapshot taken just before the current tool runs; written each step and removed when the
     * loop exits by any path.
     */
    private static final Map<UUID, WorldSnapshot> ACTION_BEFORE=new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds of the last warmUp call.
     */
    private static volatile long lastWarmup;
    /**
     * Guards all five budget fields below; allowRequest and recordResponse both synchronize on it.
     */
    private static final Object GROQ_BUDGET_LOCK=new Object();
    /**
     * Fixed 60-second window that restarts at the first request after the previous window expired,
     * with its request count.
     */
    private static long groqWindowStartMs=0L; private static int groqWindowRequests=0;
    /**
     * Counters for the current UTC calendar day, reset when the date changes.
     */
    private static LocalDate groqDay=LocalDate.now(ZoneOffset.UTC); private static int groqDayRequests=0; private static long groqDayTokens=0L;

    /**
     * A cancelled future reports done, so a companion whose job was just cancelled is not busy.
     */
    public static boolean isBusy(UUID id) { Future<?> f = ACTIVE.get(id); return f != null && !f.isDone(); }

    /**
     * A player request; it preempts any running job for the same companion.
     */
    public static void runAsync(CompanionEntity c, ServerPlayer p, String message) {
        start(c, p, message, false);
    }

    /**
     * Uses a fixed instruction prompt and never preempts: if a job is running the cycle is
     * skipped.
     */
    public static void runAutonomousAsync(CompanionEntity c, ServerPlayer p) {
        start(c, p, "[AUTONOMOUS] Choose one useful and safe action based on the real state. If nothing needs doing, inspect only.", true);
    }

    private static void start(CompanionEntity c, ServerPlayer p, String message, boolean autonomous) {
        // Invalid input is dropped silently, with no message to the player.
        if (c == null || p == null || message == null || message.isBlank()) return;
        UUID id = c.m_20148_();
        Future<?> old = ACTIVE.get(id);
        // Order matters here: the generation is bumped before the interrupt, so the old loop sees
        // the mismatch even at points that ignore interrupts; the task queued by the old job is
        // also cancelled.
        if (old != null && !old.isDone()) {
            if (autonomous) return;
            GENERATION.merge(id, 1L, Long::sum);
            old.cancel(true);
            TaskManager.cancelCurrentTask(c);
        }
        // The new job's generation; after a preemption this is the second increment in a row.
        long generation = GENERATION.merge(id, 1L, Long::sum);
        // Only the server and UUIDs cross to the worker thread, and each step looks the entities
        // up again on the server thread.
        MinecraftServer server = p.f_8924_;
        UUID pid = p.m_20148_();
        UUID cid = c.m_20148_();
        // Plan tracking starts before the job is submitted, so the first context capture already
        // sees it.
        PlanExecutionController.begin(cid,message);
        Future<?> f = EXECUTOR.submit(() -> loop(server, pid, cid, message, autonomous, generation));
        ACTIVE.put(cid, f);
        // The watcher blocks until the job ends, whether completed, cancelled or failed, then
        // clears the ACTIVE entry so isBusy turns false.
        EXECUTOR.submit(() -> {
            try { f.get(); } catch (Exception ignored) {} finally { ACTIVE.remove(cid, f); }
        });
    }

    private static void loop(MinecraftServer server, UUID pid, UUID cid, String original, boolean autonomous, long generation) {
        try{
        // Exits silently when the player is offline or the companion is gone or fails the check.
        if (!isEntityAliveOnServer(server,pid,cid))return;
        String trail = "";
        int retries = 0;
        // Hard cap on steps per request; unknown tools and invalid calls also use up steps.
        int maxSteps = 8;
        for (int step = 0; step < maxSteps; step++) {
            // Checked at the top of each step, so a cancelled job stops before its next model call
            // or tool.
            if (cancelled(cid, generation)) {
                return;
            }
            if (!isEntityAliveOnServer(server,pid,cid)) {
                return;
            }
            // Context is rebuilt each step so the model sees the world after the previous action;
            // null means the entities are gone or the capture failed or timed out.
            String context = capturePlannerContext(server, pid, cid);
            if (context == null) return;
            String name, args;
            AITool tool;
            // The router is consulted only on the first step; when it returns a route, no model
            // call is made for that step.
            var route = step == 0 ? ToolSelectionRouter.first(original) : null;
            if (route != null) {
                name = route.tool(); args = route.arguments(); tool = ToolRegistry.get(name);
                AuditLog.decision(cid, original, name, "deterministic capability router: " + route.reason());
            } else {
            String prompt = buildPrompt(context, original, trail, autonomous,cid);
            AuditLog.event("LLM","REQUEST",cid,"step="+step+" | goal="+Trace.clip(original,800)+" | context_chars="+prompt.length()+" | tools="+ToolRegistry.jsonToolDefinitionsFor(original).size()+"/"+ToolRegistry.all().size());
            // trail.isBlank() is true on the first step and lets requestDecision force a tool
            // call; once a correction note or result sits in the trail, the model may answer in
            // text.
            AgentDecision decision = requestDecision(prompt, original, trail.isBlank(), 384);
            AuditLog.llm(cid,"RESPONSE",decision.raw());
            // Error decisions from requestDecision (missing key, HTTP failure, exhausted budget)
            // also arrive as final answers, so the player sees those messages.
            if (decision.finalAnswer()) {
                retries = 0;
                String finalText = sanitize(decision.text());
                if (!autonomous && !finalText.isBlank()) deliver(server, pid, cid, finalText, false);
                return;
            }
            if (!decision.hasToolCall()) {
                // retries counts consecutive steps without a usable tool call; the first one adds
                // a correction note to the next prompt, and the second ends the loop.
                if (++retries >= 2) {
                    if (!autonomous) deliver(server, pid, cid, "I could not obtain a valid tool call from the model.", false);
                    return;
                }
                trail = "INVALID_TOOL_CALL: use a valid function/tool call and select one tool from the catalog.";
                continue;
            }
            retries = 0;
            // Only the first call is executed; the request sets parallel_tool_calls to false.
            AgentToolCall primary = decision.toolCalls().get(0);
            name = primary.name();
            AuditLog.decision(cid,original,name,"native tool call step="+step+" call_id="+primary.id());
            args = primary.arguments() == null
                    ? "{}" : primary.arguments().toString();
            tool = ToolRegistry.get(name);
            }
            // An unknown name costs a step but not a retry; the message goes into the next prompt.
            if (tool == null) {
                trail = "UNKNOWN_TOOL: " + name;
                continue;
            }
            WorldSnapshot before = captureOnServer(server, pid, cid);
            // Without a before snapshot the critic has nothing to compare, so the job stops here.
            if (before == null) {
                if (!autonomous) deliver(server, pid, cid, "Could not capture the world state before execution.", false);
                return;
            }
            ACTION_BEFORE.put(cid,before);
            // The journal assigns the action id that ties the start, audit, tool invocation and
            // finish records together.
            String actionId = ActionJournal.begin(name,args);
            PlanExecutionController.checkpointStarted(cid,name,"STARTED action="+actionId);
            AuditLog.tool(cid, actionId, "START", name, Trace.clip(args,1200), null);
            AuditLog.world(cid, "BEFORE", Trace.clip(beforeSummary(before),2500));
            String result = execute(server, pid, cid, tool, args, generation, actionId);
            if (result == null) result = "TOOL_ERROR null_result";
            // STARTED means the tool queued a longer task; the player gets an acknowledgement, and
            // the loop polls for up to 30 seconds for the real result.
            if (result.startsWith("STARTED")) {
                if (!autonomous) deliver(server,pid,cid,acknowledgement(name),false);
                result = waitForTask(server, pid, cid, generation, 30_000L, result);
            }
            WorldSnapshot after = captureOnServer(server, pid, cid);
            if (after != null) AuditLog.world(cid, "AFTER", Trace.clip(afterSummary(after),2500));
            // When the companion disappears mid-action, a fixed entity_missing verdict replaces
            // the critic.
            CriticEngine.Verdict verdict = after == null
                    ? new CriticEngine.Verdict(false, false, true, "entity_missing") : CriticEngine.evaluate(null, before, after, result);
            String serverTrail = finishAndBuildTrail(server, pid, cid, actionId, name, args, result, verdict);
            // Null means the companion vanished or finalizing failed or timed out; the job ends
            // without a message.
            if (serverTrail == null) return;
            trail = serverTrail+"\nPLAN "+PlanExecutionController.context(cid);
            PlanExecutionController.checkpointResult(cid,name,result,!verdict.success());
            // Stops when this step failed and the journal already counts at least two repeated
            // failures, rather than retrying the same step until the limit.
            if(!verdict.success()&&ActionJournal.repeatedFailures(cid)>=2){
                if(!autonomous)deliver(server,pid,cid,"I stopped repeating the same step because the world did not progress. A different approach is needed.",false);
                return;
            }
        }
        // Reached only after all eight steps ran without a final answer or an early exit.
        if (!autonomous) deliver(server, pid, cid, "Planning stopped after reaching the safe step limit.", false);
        }catch(Throwable t){
            AuditLog.error(cid,"brain_loop",t);
            NPCMind.LOG.error("[NPCMind] brain loop crashed",t);
            if(!autonomous) deliver(server,pid,cid,"An internal planning error occurred.",false);
        }finally{
            // Runs on every exit path, including cancellation and crashes.
            ACTION_BEFORE.remove(cid);

        }
    }

    /**
     * Invokes a tool on the server thread and waits up to 10 seconds; all failures come back as
     * TOOL_ERROR strings instead of exceptions.
     */
    private static String execute(MinecraftServer server, UUID pid, UUID cid, AITool tool, String args, long generation,String actionId) {
        CompletableFuture<String> result = new CompletableFuture<>();
        server.execute(() -> {
            try {
                // The generation is checked again on the server thread, because a newer request
                // may have arrived while this runnable sat in the queue; a missing entry counts as
                // current.
                if (GENERATION.getOrDefault(cid, generation) != generation) {
                    result.complete("TOOL_ERROR stale_generation");
                    return;
                }
                ServerPlayer p = server.m_6846_().m_11259_(pid);
                CompanionEntity c = find(server, cid);
                if (p == null || c == null || !c.m_6084_()) {
                    result.complete("TOOL_ERROR entity_offline");
                    return;
                }
                TaskManager.takeLastResult(c); // a result no earlier wait collected is not this tool's
                result.complete(AgentToolRuntime.invoke(c,p,tool.name(),args,actionId).result());
            } catch (Throwable t) {
                NPCMind.LOG.error("[NPCMind] tool {} crashed", tool.name(), t);
                result.complete("TOOL_ERROR " + t.getClass().getSimpleName());
            }
        });
        try {
            // The timeout only stops waiting; the posted runnable is not withdrawn.
            return result.get(10L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "TOOL_ERROR interrupted";
        } catch (Exception e) {
            return "TOOL_ERROR server_execution_timeout";
        }
    }
    /**
     * Polls the server about every 120 milliseconds, plus up to 700 milliseconds per query, until
     * a final result, cancellation, interruption or the wall-clock deadline.
     */
    private static String waitForTask(MinecraftServer server, UUID pid, UUID cid, long generation, long timeout, String started) {
        // With the loop's 30,000 ms timeout, the deadline is 30 seconds after the first poll.
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            if (cancelled(cid, generation)) return "TOOL_ERROR cancelled";
            CompletableFuture<String> f = new CompletableFuture<>();
            server.execute(() -> {
                CompanionEntity c = find(server, cid);
                // While a task is active its status is reported; once inactive the stored last
                // result is taken, or the tool's own STARTED answer when it queued no task (a mode
                // it switched on, such as exploring).
                f.complete(c == null ? "TOOL_ERROR entity_offline" : TaskManager.isActive(c) ? TaskManager.status(c)
                : Optional.ofNullable(TaskManager.takeLastResult(c)).orElse(started));
            });
            try {
                // A slow or failed query is ignored and the loop polls again after the sleep.
                String s = f.get(700L, TimeUnit.MILLISECONDS);
                // Only RUNNING, STARTED and action_id= statuses mean still in progress; any other
                // string, or the tool's own STARTED answer, is treated as the final result.
                if (s == started || !s.startsWith("RUNNING") && !s.startsWith("STARTED") && !s.startsWith("action_id="))
                    return s;
            } catch (Exception ignored) {
            }
            try {
                Thread.sleep(120);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return "TOOL_ERROR interrupted";
            }
        }
        // This string goes to the critic as the tool result.
        return "TIMEOUT task_execution";
    }

    /**
     * Returns null when either entity is missing or the server does not answer within 1.5 seconds;
     * an exception in the runnable leaves the future unfinished, so it also ends as null.
     */
    private static WorldSnapshot captureOnServer(MinecraftServer server, UUID pid, UUID cid) {
        CompletableFuture<WorldSnapshot> f = new CompletableFuture<>();
        server.execute(() -> {
            ServerPlayer p = server.m_6846_().m_11259_(pid);
            CompanionEntity c = find(server, cid);
            f.complete(c == null || p == null ? null : WorldSnapshot.capture(c, p));
        });
        try {
            return f.get(1500L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return null;
        }
    }
    private static String beforeSummary(WorldSnapshot s){return snapshotSummary(s);}
    private static String afterSummary(WorldSnapshot s){return snapshotSummary(s);}
    /**
     * Single-line key=value form for audit logs, with the task status clipped to 500 characters.
     */
    private static String snapshotSummary(WorldSnapshot s){return "pos="+s.position()+" | hp="+s.health()+" | food="+s.food()+" | sat="+s.saturation()+" | inv_slots="+s.inventoryItems()+" | inv_sig="+s.inventorySignature()+" | hostiles="+s.nearbyHostiles()+" | water="+s.inWater()+" | fire="+s.onFire()+" | lava="+s.inLava()+" | target="+s.hasTarget()+" | task="+Trace.clip(s.taskStatus(),500)+" | tick="+s.tick();}

    /**
     * Builds the planner context from LIVE, WORLD and MEMORY sections on the server thread; WORLD
     * is clipped to 2600 characters and MEMORY to 1200.
     */
    private static String capturePlannerContext(MinecraftServer server, UUID pid, UUID cid) {
        CompletableFuture<String> f = new CompletableFuture<>();
        server.execute(() -> {
            try {
                ServerPlayer p = server.m_6846_().m_11259_(pid);
                CompanionEntity c = find(server, cid);
                if (c == null || p == null || !c.m_6084_()) {
                    f.complete(null);
                    return;
                }
                WorldSnapshot snap = WorldSnapshot.capture(c, p);
                String world = WorldContext.build(p);
                String memory = MemoryStore.context(p);
                // Skills are retrieved with an empty query, unlike the per-tool lookup in
                // finishAndBuildTrail.
                String live = "pos=" + snap.position()
                             + " hp="
                             + snap.health()
                             + " food="
                             + snap.food()
                             + " sat="
                             + snap.saturation()
                             + " hostiles="
                             + snap.nearbyHostiles()
                             + " task="
                             + snap.taskStatus()
                             + " recent="
                             + ActionJournal.recent(cid) + " skills=" + SkillLibrary.retrieve(c, "") + " plan=" + PlanExecutionController.context(cid);
                f.complete("LIVE " + live + "\nWORLD " + clip(world, 2600) + "\nMEMORY " + clip(memory, 1200));
            } catch (Throwable t) {
                AuditLog.error(cid, "planner_snapshot", t);
                f.complete(null);
            }
        });
        try {
            return f.get(1500L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Waits 800 milliseconds at most; a timeout or interrupt counts as not alive, which ends the
     * loop.
     */
    private static boolean isEntityAliveOnServer(MinecraftServer server, UUID pid, UUID cid) {
        CompletableFuture<Boolean> f=new CompletableFuture<>();
        server.execute(()->{
            ServerPlayer p=server.m_6846_().m_11259_(pid);
            CompanionEntity c=find(server,cid);
            f.complete(p!=null&&c!=null&&c.m_6084_());
        });
        try { return f.get(800L,TimeUnit.MILLISECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return false; } catch (Exception e) { return false; }
    }
    /**
     * Order matters: the journal is finished before the trail reads ActionJournal.recent, so the
     * trail includes this action. Returns null when the companion is gone or any step throws.
     */
    private static String finishAndBuildTrail(MinecraftServer server,UUID pid,UUID cid,String actionId,String name,String args,String result,CriticEngine.Verdict verdict){
        CompletableFuture<String>f=new CompletableFuture<>();
        server.execute(()->{
            try{
                CompanionEntity c=find(server,cid);
                if(c==null){f.complete(null);return;}
                ActionJournal.finish(c,actionId,name,args,result);
                AuditLog.event("VERIFY",verdict.success()?"SUCCESS":"FAILED",cid,"action_id="+actionId+" | reason="+verdict.reason()+" | progress="+verdict.progress());
                c.getDecisions().record("agent_tool",name,verdict.success()?"SUCCESS":"FAILED:"+verdict.reason());
                if(verdict.success())SkillLibrary.recordSuccess(c,name,verdict.reason()); else SkillLibrary.recordFailure(c,name,verdict.reason());
                // The result is clipped to 700 characters to bound prompt size.
                f.complete("step="+name+" result="+clip(result,700)+" critic="+verdict.reason()+" progress="+verdict.progress()+" recent="+ActionJournal.recent(cid)+" skills="+SkillLibrary.retrieve(c,name));
            }catch(Throwable t){AuditLog.error(cid,"action_finalize",t);f.complete(null);}
        });
        try{return f.get(1500L,TimeUnit.MILLISECONDS);}catch(InterruptedException e){Thread.currentThread().interrupt();return null;}catch(Exception e){return null;}
    }

    /**
     * Becomes the system message; a blank trail shows as "none", and autonomous cycles get an
     * extra line telling the model not to invent work.
     */
    private static String buildPrompt(String context, String request, String trail, boolean autonomous,UUID cid) {
        return "You are the strategic planning layer for an NPC in Minecraft Forge 1.20.1.\n" +
                "You do not control the body directly and must never invent results. The real world state and tool results are the only source of truth.\n" +
                "Follow: Observe -> Plan one action -> Execute -> Verify -> Recover. If an action fails, change the plan instead of repeating the same inputs.\n" +
                "Survival has the highest priority. The deterministic Reflex Engine can interrupt a task when danger is detected.\n" +
                "Use function/tool calling for actions. Choose exactly one tool per cycle and never invent tool names outside the catalog. If no useful action is needed, return a short final answer. Do not claim success after STARTED; wait for the actual execution result.\n" +
                "Available tools are the registered Minecraft function tools.\n" +
                "World context:\n" + context + "\n" +
                "Previous step result:\n" + (trail.isBlank() ? "none" : trail) + "\n" +
                "Recent memory:\n" + AgentMemory.summary(cid) + "\n" +
                "Original request:\n" + request + (autonomous ? "\nThis is an autonomous cycle: do not invent a task when there is no useful action." : "");
    }
    /**
     * Used on message content for the text-JSON tool format; returns null for null, unparsable or
     * non-object input.
     */
    private static JsonObject parseObject(String raw) {
        if (raw == null) return null;
        try {
            return JsonParser.parseString(clean(raw)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Keeps the first '{' through the last '}', so "Sure: {\"type\":\"tool\"} ok" becomes
     * "{\"type\":\"tool\"}"; without such a pair the text is returned unchanged.
     */
    private static String clean(String s) {
        int a = s.indexOf('{'), b = s.lastIndexOf('}');
        return a >= 0 && b > a ? s.substring(a, b + 1) : s;
    }
    /**
     * Returns "" when the key is absent or its value cannot be read as a string.
     */
    private static String str(JsonObject o, String k) {
        try {
            return o.has(k) ? o.get(k).getAsString() : "";
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Either the worker was interrupted or the generation moved on; a missing map entry counts as
     * current.
     */
    private static boolean cancelled(UUID id, long generation) {
        return Thread.currentThread().isInterrupted() || GENERATION.getOrDefault(id, generation) != generation;
    }

    /**
     * Short chat message sent when a tool reports STARTED; names not listed get the generic text.
     */
    private static String acknowledgement(String name) {
        return switch (name) {
            case "move_to", "smart_navigate", "follow_owner" -> "Movement started.";
            case "mine_block", "gather_wood", "smart_vein_mining" -> "Mining started.";
            case "combat_target" -> "Combat started.";
            default -> "Task execution started.";
        };
    }
    /**
     * Runs on the server thread. Nothing is sent when the player is offline or the sanitized text
     * is blank; the companion speaks when found, otherwise the player gets a prefixed system
     * message.
     */
    private static void deliver(MinecraftServer server, UUID pid, UUID cid, String text, boolean voice) {
        server.execute(() -> {
            ServerPlayer player = server.m_6846_().m_11259_(pid);
            if (player == null) return;
            CompanionEntity companion = find(server, cid);
            String safeText = sanitize(text);
            if (safeText.isBlank()) return;
            if (companion != null)companion.say(safeText);
            else player.m_213846_(Component.m_237113_("[NPC Mind] " + safeText));
        });
    }
    /**
     * Searches every level and returns the first companion with this UUID, or null.
     */
    private static CompanionEntity find(MinecraftServer server, UUID id) {
        for (ServerLevel l : server.m_129785_())
            if (l.m_8791_(id) instanceof CompanionEntity c) return c;
        return null;
    }
    /**
     * Example: clip("abcdef", 3) gives "abc…"; null becomes "" and short strings pass through.
     */
    private static String clip(String s, int n) {
        if (s == null) return "";
        return s.length() <= n ? s : s.substring(0, n) + "…";
    }

    /**
     * Trims and collapses runs of the same word repeated in a row: "go go go now" becomes "go
     * now". (?U) makes \S and \b Unicode-aware, so non-Latin words work too, and \b keeps "go
     * gone" intact.
     */
    static String sanitize(String s) {
        if (s == null) return "";
        return s.trim().replaceAll("(?U)(?<!\\S)(\\S+)(\\s+\\1\\b){1,}", "$1");
    }

    /**
     * Runs off the server thread and only reports back: it strips trailing slashes and a
     * "/chat/completions" suffix, so a base ending "/v1/chat/completions/" is queried at
     * "/v1/models". The status line is sent on the server thread.
     */
    public static void diagnose(ServerPlayer player) {
        CompletableFuture.runAsync(() -> {
            String msg;
            try {
                if (Config.GROQ_API_KEY.get() == null || Config.GROQ_API_KEY.get().isBlank()) {
                    msg = "Groq API key is not configured. Set groqApiKey in config/npcmind-common.toml.";
                } else {
                    String base = Config.GROQ_BASE_URL.get().replaceAll("/+$", "");
                    if (base.endsWith("/chat/completions")) base = base.substring(0, base.length() - "/chat/completions".length());
                    HttpRequest r = HttpRequest.newBuilder(URI.create(base + "/models")).timeout(Duration.ofSeconds(8)).header("Authorization", "Bearer " + Config.GROQ_API_KEY.get()).GET().build();
                    HttpResponse<String> resp = HTTP.send(r, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                    msg = "Groq HTTP=" + resp.statusCode() + " model=" + Config.GROQ_MODEL.get() + (resp.statusCode() >= 200 && resp.statusCode() < 300 ? " available" : " unavailable");
                }
            } catch (Exception e) {
                msg = "Could not connect to Groq: " + e.getClass().getSimpleName();
            }
            final String m = msg;
            player.f_8924_.execute(() -> player.m_213846_(Component.m_237113_("[AI] " + m)));
        }, EXECUTOR);
    }

    /**
     * Only records the time.
     */
    public static void warmUp() {
        lastWarmup = System.currentTimeMillis();
    }

    /**
     * Returns a decision for every outcome: setup, budget, HTTP and parse failures all become
     * final answers with an explanatory text, and the raw field carries a code or the response
     * body.
     */
    private static AgentDecision requestDecision(String system, String original, boolean noResultYet, int predict) {
        // The system prompt holds the full context; this user message repeats the original
        // request.
        String user = "Execute the actual request in Minecraft. Use only one tool, then wait for the world result. Original request: " + original;
        try {
            String key = Config.GROQ_API_KEY.get();
            if (key == null || key.isBlank()) return new AgentDecision("Configure the Groq API key in the mod settings first.", List.of(), true, "GROQ_KEY_MISSING");
            String endpoint = Config.GROQ_BASE_URL.get();
            // Blank configuration falls back to the default endpoint; trailing slashes are removed
            // and "/chat/completions" is appended only when missing.
            if (endpoint == null || endpoint.isBlank()) endpoint = "https://api.groq.com/openai/v1";
            endpoint = endpoint.trim().replaceAll("/+$", "");
            if (!endpoint.endsWith("/chat/completions")) endpoint += "/chat/completions";
            JsonObject body = new JsonObject();
            body.addProperty("model", Config.GROQ_MODEL.get());
            body.addProperty("stream", false);
            body.addProperty("parallel_tool_calls", false);
            body.addProperty("reasoning_effort", "low");
            JsonArray messages = new JsonArray();
            JsonObject sys = new JsonObject();
            sys.addProperty("role","system"); sys.addProperty("content",system); messages.add(sys);
            JsonObject usr = new JsonObject();
            usr.addProperty("role","user"); usr.addProperty("content",user); messages.add(usr);
            body.add("messages", messages);
            JsonArray tools = ToolRegistry.jsonToolDefinitionsFor(original);
            // The tools array is omitted entirely when the registry offers none for this request.
            if (!tools.isEmpty()) body.add("tools", tools);
            // Forces a tool call when the player's own request contains an action verb, no step
            // result is in hand yet and tools exist; otherwise the model may answer in plain text.
            body.addProperty("tool_choice", noResultYet && looksActionable(original) && !tools.isEmpty() ? "required" : "auto");
            // Checked after the body is built and before sending; a blocked call never reaches the
            // network, but an allowed one is counted even if it fails.
            if(!GroqBudget.allowRequest()) return new AgentDecision("The local Groq request budget has been reached. Wait or adjust the configured limits.",List.of(),true,"GROQ_BUDGET_BLOCKED");
            HttpRequest req = HttpRequest.newBuilder(URI.create(endpoint)).timeout(Duration.ofSeconds(45)).header("Content-Type", "application/json").header("Authorization", "Bearer " + key).POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8)).build();
            HttpResponse<String> r = HTTP.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Token usage is recorded before the status check, so usage reported on error
            // responses is counted too.
            GroqBudget.recordResponse(r.body());
            if (r.statusCode() < 200 || r.statusCode() >= 300) return new AgentDecision("Groq request failed with HTTP " + r.statusCode(), List.of(), true, "GROQ_HTTP_" + r.statusCode());
            JsonObject root = JsonParser.parseString(r.body()).getAsJsonObject();
            JsonObject msg = null;
            // Only the first choice is used; a missing choices array or message gives the
            // empty-response decision.
            if (root.has("choices") && !root.getAsJsonArray("choices").isEmpty()) msg = root.getAsJsonArray("choices").get(0).getAsJsonObject().getAsJsonObject("message");
            if (msg == null) return new AgentDecision("Groq returned an empty response.", List.of(), true, r.body());
            List<AgentToolCall> calls = new ArrayList<>();
            if (msg.has("tool_calls") && msg.get("tool_calls").isJsonArray()) {
                for (JsonElement e : msg.getAsJsonArray("tool_calls")) {
                    if (!e.isJsonObject()) continue;
                    JsonObject tc = e.getAsJsonObject();
                    // A missing id gets a random UUID; a call without a nested "function" object
                    // is read from its own fields.
                    String id = tc.has("id") ? tc.get("id").getAsString() : UUID.randomUUID().toString();
                    JsonObject fn = tc.has("function") ? tc.getAsJsonObject("function") : tc;
                    String n = fn.has("name") ? fn.get("name").getAsString() : "";
                    String a = "{}";
                    // Arguments may be a JSON object, a JSON-encoded string or another value; each
                    // is turned into text and parsed below.
                    if (fn.has("arguments") && !fn.get("arguments").isJsonNull()) {
                        JsonElement argumentValue = fn.get("arguments");
                        if (argumentValue.isJsonObject()) {
                            a = argumentValue.toString();
                        } else if (argumentValue.isJsonPrimitive() && argumentValue.getAsJsonPrimitive().isString()) {
                            a = argumentValue.getAsString();
                        } else {
                            a = argumentValue.toString();
                        }
                    }
                    JsonObject ao;
                    try {
                        // Unparsable or non-object arguments become an empty object rather than
                        // failing the call; calls with a blank name are dropped.
                        JsonElement parsedArguments = JsonParser.parseString(a);
                        ao = parsedArguments.isJsonObject() ? parsedArguments.getAsJsonObject() : new JsonObject();
                    } catch (Exception ex) {
                        ao = new JsonObject();
                    }
                    if (!n.isBlank()) calls.add(new AgentToolCall(id, n, ao));
                }
            }
            String content = msg.has("content") && !msg.get("content").isJsonNull() ? msg.get("content").getAsString() : "";
            // Fallback for models that reply in plain content with
            // {"type":"tool","name":...,"arguments":{...}}; it is used only when there are no
            // native tool calls.
            JsonObject legacy = parseObject(content);
            if (calls.isEmpty() && legacy != null && "tool".equalsIgnoreCase(str(legacy, "type"))) {
                String n = str(legacy, "name");
                JsonObject a = legacy.has("arguments") && legacy.get("arguments").isJsonObject() ? legacy.getAsJsonObject("arguments") : new JsonObject();
                if (!n.isBlank()) calls.add(new AgentToolCall(UUID.randomUUID().toString(), n, a));
            }
            // A decision is final exactly when no tool call was found; its text is the content's
            // "text" field when present, else the raw content.
            boolean finalAnswer = calls.isEmpty();
            String text = legacy != null && legacy.has("text") ? str(legacy, "text") : content;
            return new AgentDecision(text, calls, finalAnswer, r.body());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new AgentDecision("Groq request was interrupted.", List.of(), true, "INTERRUPTED");
        } catch (Exception e) {
            return new AgentDecision("Could not connect to Groq: " + e.getClass().getSimpleName(), List.of(), true, "GROQ_ERROR");
        }
    }

    /**
     * Client-side rate limits read from config on each check, so config changes take effect on the
     * next request.
     */
    private static final class GroqBudget {
        static boolean allowRequest() {
            synchronized(GROQ_BUDGET_LOCK){
                long now=System.currentTimeMillis();
                // Example: with a limit of 30 per minute, a 31st request 40 seconds into the
                // window is refused until 60 seconds after the window began.
                if(now-groqWindowStartMs>=60_000L){groqWindowStartMs=now;groqWindowRequests=0;}
                LocalDate today=LocalDate.now(ZoneOffset.UTC);
                if(!today.equals(groqDay)){groqDay=today;groqDayRequests=0;groqDayTokens=0L;}
                int perMinute=Config.GROQ_MAX_REQUESTS_PER_MINUTE.get();
                int perDay=Config.GROQ_MAX_REQUESTS_PER_DAY.get();
                long tokenCap=Config.GROQ_MAX_TOKENS_PER_DAY.get();
                // A limit of zero refuses every request.
                if(perMinute==0||perDay==0||tokenCap==0L)return false;
                // Tokens are only known after a response, so this checks the tokens recorded so
                // far; the request that crosses the cap is still allowed.
                if(groqWindowRequests>=perMinute||groqDayRequests>=perDay||groqDayTokens>=tokenCap)return false;
                groqWindowRequests++; groqDayRequests++;
                return true;
            }
        }
        /**
         * Prefers total_tokens, otherwise sums prompt_tokens and completion_tokens: 120 plus 30
         * records 150. Unparsable bodies count as zero and negatives are clamped.
         */
        static void recordResponse(String body) {
            long tokens=0L;
            try{
                JsonObject root=JsonParser.parseString(body==null?"{}":body).getAsJsonObject();
                if(root.has("usage")&&root.get("usage").isJsonObject()){
                    JsonObject u=root.getAsJsonObject("usage");
                    if(u.has("total_tokens"))tokens=Math.max(0L,u.get("total_tokens").getAsLong());
                    else if(u.has("prompt_tokens")||u.has("completion_tokens"))tokens=(u.has("prompt_tokens")?u.get("prompt_tokens").getAsLong():0L)+(u.has("completion_tokens")?u.get("completion_tokens").getAsLong():0L);
                }
            }catch(Exception ignored){}
            synchronized(GROQ_BUDGET_LOCK){groqDayTokens+=Math.max(0L,tokens);}
        }
    }

    /**
     * Matches substrings of the lowercased text, so forms such as "mined" or "explorer" also
     * count; null is not actionable.
     */
    private static boolean looksActionable(String text) {
        if (text == null) return false;
        String s = text.toLowerCase(Locale.ROOT);
        // Arabic and English action verbs that mark a request as needing a tool.
        String[] verbs = {"اصنع", "سوي", "اعمل", "اجمع", "اكسر", "احفر", "عدن", "تعدين", "اذهب", "روح", "اتبع", "قاتل", "اقتل", "هاجم", "احمني", "ابني", "ضع", "حط", "ازرع", "احصد", "اطبخ", "اصهر", "خذ", "اعطني", "اعطيني", "ابحث", "دور", "استكشف", "خزن", "اسحب", "جهز", "نفذ", "نفّذ",
                         "mine", "craft", "build", "move", "follow", "attack", "gather", "smelt", "cook", "explore", "find", "give", "take"};
        for (String v : verbs) if (s.contains(v)) return true;
        return false;
    }

    /**
     * Only static members; not meant to be instantiated.
     */
    private AgentEngine() {
    }
}
