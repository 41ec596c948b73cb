/*
 * Checks how the agent reports setup and loop failures to the owner: the diagnose probe, a missing
 * API key, a zero request budget, a tool name the runtime does not know, and the block on repeated
 * failing calls. Config values are changed only for the body of a test through with, which puts
 * the old value back afterwards. One test runs a local HTTP server as the model endpoint. It
 * scripts a tool call for the first request and a plain answer for later ones, then reads the
 * request bodies it recorded.
 */
package com.eldetix.npcmind;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldetix.npcmind.agent.AgentEngine;
import com.eldetix.npcmind.agent.AgentToolRuntime;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.common.ForgeConfigSpec;
import org.junit.jupiter.api.Test;

class DiagnoseAndLoopErrorsTest {

    /**
     * Changes a shared config value for the body only. The finally restores it even when an
     * assertion inside fails, so later tests on the same server see the old setting.
     */
    private static <T> void with(ForgeConfigSpec.ConfigValue<T> value, T setting, Runnable body) {
        T old = value.get();
        value.set(setting);
        try { body.run(); } finally { value.set(old); }
    }

    @Test
    void diagnoseProbesModelsAndReportsAMissingKey() {
        StandInWorld.Owner owner = StandInWorld.onServer(() -> StandInWorld.owner(StandInWorld.SERVER, StandInWorld.LEVEL, 30, -30));
        AgentEngine.diagnose(owner);
        // With the configured key unchanged, the probe must report an HTTP 200 availability line
        // within 10 s.
        StandInWorld.waitFor(() -> owner.heard("[AI] Groq HTTP=200 model=openai/gpt-oss-120b available"), 10_000, "the probe answer");
        // A key of one space must be reported as not configured, the same as no key.
        with(Config.GROQ_API_KEY, " ", () -> {
            AgentEngine.diagnose(owner);
            StandInWorld.waitFor(() -> owner.heard("[AI] Groq API key is not configured. Set groqApiKey in config/npcmind-common.toml."), 10_000, "the missing key answer");
        });
    }

    @Test
    void missingKeyAndEmptyBudgetAreToldToTheOwner() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = StandInWorld.ownerWithCompanion(30.5, -20.5, c);
        with(Config.GROQ_API_KEY, "", () -> {
            StandInWorld.onServer(() -> { c[0].ask("where are you standing"); return null; });
            StandInWorld.waitFor(() -> owner.heard("Configure the Groq API key in the mod settings first."), 10_000, "the key message");
        });
        // A budget of zero requests per minute stops the ask before any request is sent and tells
        // the owner why.
        with(Config.GROQ_MAX_REQUESTS_PER_MINUTE, 0, () -> {
            StandInWorld.onServer(() -> { c[0].ask("where are you standing"); return null; });
            StandInWorld.waitFor(() -> owner.heard("The local Groq request budget has been reached. Wait or adjust the configured limits."), 10_000, "the budget message");
        });
    }

    @Test
    void anUnknownToolNameIsReportedBackToTheModel() throws Exception {
        List<String> prompts = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back when building the base URL.
        HttpServer model = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        model.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            prompts.add(body);
            // The body is added first, so a size of 1 means the first request. That request gets a
            // call to a tool that does not exist, and every later request gets a text answer.
            String message = prompts.size() == 1
                    ? "{\"role\":\"assistant\",\"tool_calls\":[{\"id\":\"c1\",\"type\":\"function\",\"function\":{\"name\":\"summon_dragon\",\"arguments\":\"{}\"}}]}"
                    : "{\"role\":\"assistant\",\"content\":\"This is not a tool I have.\"}";
            byte[] out = ("{\"choices\":[{\"message\":" + message + "}],\"usage\":{\"total_tokens\":5}}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        model.start();
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = StandInWorld.ownerWithCompanion(30.5, -10.5, c);
        try {
            // Points the client at the local server; the single context at / receives every path
            // under /v1.
            with(Config.GROQ_BASE_URL, "http://127.0.0.1:" + model.getAddress().getPort() + "/v1", () -> {
                StandInWorld.onServer(() -> { c[0].ask("summon a dragon"); return null; });
                StandInWorld.waitFor(() -> owner.heard("This is not a tool I have."), 10_000, "the final answer");
            });
        } finally {
            // Stopped in finally so the server shuts down even if the wait times out.
            model.stop(0);
        }
        // The second request body must carry UNKNOWN_TOOL with the name back to the model, showing
        // the loop went on after the bad call.
        assertTrue(prompts.get(1).contains("UNKNOWN_TOOL: summon_dragon"), prompts.get(1));
    }

    @Test
    void aToolThatFailedThreeTimesWithTheSameArgumentsIsNotRunAgain() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = StandInWorld.ownerWithCompanion(30.5, 0.5, c);
        String args = "{\"output\":\"minecraft:diamond\"}";
        // Diamond has no crafting recipe, so each of the three identical calls fails.
        for (int i = 0; i < 3; i++) assertTrue(StandInWorld.onServer(() -> AgentToolRuntime.invoke(c[0], owner, "craft_item", args)).result().startsWith("FAILED"));
        AgentToolRuntime.Result blocked = StandInWorld.onServer(() -> AgentToolRuntime.invoke(c[0], owner, "craft_item", args));
        // The fourth identical call comes back flagged as blocked, with a DENIED repeated_failure
        // result instead of running the tool.
        assertTrue(blocked.blocked() && blocked.result().startsWith("DENIED repeated_failure"), blocked.toString());
    }
}
