/*
 * Holds one agent reply: its text, any requested tool calls, a final-answer flag and the raw
 * output.
 */
package com.eldetix.npcmind.agent;

import java.util.List;

public record AgentDecision(String text, List<AgentToolCall> toolCalls, boolean finalAnswer, String raw) {
    public boolean hasToolCall() { return toolCalls != null && !toolCalls.isEmpty(); }
}
