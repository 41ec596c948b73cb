/*
 * Carries one requested tool call: its id, tool name and JSON arguments.
 */
package com.eldetix.npcmind.agent;

import com.google.gson.JsonObject;

public record AgentToolCall(String id, String name, JsonObject arguments) {}
