/*
 * Implements inspect_registry as a thin adapter. It pulls kind and query from the JSON arguments
 * and hands them to ModpackKnowledge.search with a fixed cap of 32 results, returning that text as
 * is.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.knowledge.ModpackKnowledge;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.server.level.ServerPlayer;

public final class InspectRegistryTool implements AITool {
    @Override
    public String name() {
        return "inspect_registry";
    }

    @Override
    public String description() {
        return "Search the live Forge registries for real items, blocks, entities or fluids by id/name.";
    }

    @Override
    public String schema() {
        return "{\"kind\":\"item|block|entity|fluid\",\"query\":\"text\"}";
    }

    @Override
    public String execute(CompanionEntity companion, ServerPlayer player, String arguments) {
        String kind = text(arguments, "kind");
        String query = text(arguments, "query");
        // kind and query are forwarded as given, so any checking of them is left to search. The
        // cap of 32 is not exposed in the schema.
        return ModpackKnowledge.search(kind, query, 32);
    }

    private static String text(String json, String key) {
        return JsonArgs.string(json, key);
    }
}
