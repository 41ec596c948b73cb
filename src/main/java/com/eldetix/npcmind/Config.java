/*
 * Declares the mod's common config spec, with connection settings and request and token limits
 * under an ai section and memory and entity-scan limits under a companion section; each entry is a
 * static value handle defined once in the static initializer.
 */
package com.eldetix.npcmind;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Configuration. The Groq API key is read from the {@code groqApiKey} entry.
 */
public final class Config {

    /**
     * Built last in the static block, after every entry below is defined; NPCMind registers it as
     * the COMMON config.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.ConfigValue<String> GROQ_API_KEY;
    public static final ForgeConfigSpec.ConfigValue<String> GROQ_MODEL;
    public static final ForgeConfigSpec.ConfigValue<String> GROQ_BASE_URL;

    public static final ForgeConfigSpec.IntValue GROQ_MAX_REQUESTS_PER_MINUTE;
    public static final ForgeConfigSpec.IntValue GROQ_MAX_REQUESTS_PER_DAY;
    public static final ForgeConfigSpec.IntValue GROQ_MAX_TOKENS_PER_DAY;

    public static final ForgeConfigSpec.BooleanValue PERSISTENT_MEMORY;
    public static final ForgeConfigSpec.IntValue MEMORY_LIMIT;
    public static final ForgeConfigSpec.IntValue CONTEXT_RADIUS;
    public static final ForgeConfigSpec.IntValue MAX_NEARBY_ENTITIES;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Keys defined between push and pop sit in that section, so groqApiKey is stored as
        // ai.groqApiKey.
        b.push("ai");
        GROQ_API_KEY = b.define("groqApiKey", "");
        GROQ_MODEL = b.define("groqModel", "openai/gpt-oss-120b");
        GROQ_BASE_URL = b.define("groqBaseUrl", "https://api.groq.com/openai/v1");
        // defineInRange bounds each limit: the three ai limits accept zero as their lowest value,
        // while the companion limits start at 10 or 4.
        GROQ_MAX_REQUESTS_PER_MINUTE = b.defineInRange("groqMaxRequestsPerMinute", 6, 0, 60);
        GROQ_MAX_REQUESTS_PER_DAY = b.defineInRange("groqMaxRequestsPerDay", 500, 0, 10_000);
        GROQ_MAX_TOKENS_PER_DAY = b.defineInRange("groqMaxTokensPerDay", 200_000, 0, 10_000_000);
        b.pop();

        b.push("companion");
        PERSISTENT_MEMORY = b.define("persistentMemory", true);
        MEMORY_LIMIT = b.defineInRange("memoryLimit", 100, 10, 1000);
        CONTEXT_RADIUS = b.defineInRange("contextRadius", 16, 4, 64);
        MAX_NEARBY_ENTITIES = b.defineInRange("maxNearbyEntities", 24, 4, 100);
        b.pop();

        SPEC = b.build();
    }

    private Config() {
    }
}
