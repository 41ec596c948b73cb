/*
 * Maps a short player prompt to a single tool call with fixed JSON arguments by keyword matching,
 * or returns null when nothing matches.
 */
package com.eldetix.npcmind.agent;

import java.util.Locale;

public final class ToolSelectionRouter {
    public record Route(String tool, String arguments, String reason) {}

    public static Route first(String prompt) {
        if (prompt == null) return null;
        // Matching ignores case after trimming. Null, blank or over-300-character prompts return
        // null.
        String text = prompt.trim().toLowerCase(Locale.ROOT);
        if (text.isBlank() || text.length() > 300) return null;
        // Checks run top to bottom and the first hit wins, so "plant a farm" routes to farm_area,
        // not till_and_plant. Matches are substrings, so "farmer" also hits farm.
        if (text.contains("gather wood") || text.contains("chop wood") || text.contains("collect wood")) return new Route("gather_resources", "{\"resource\":\"wood\",\"count\":8}", "wood intent");
        if (text.contains("gather resources") || text.contains("collect resources")) return new Route("gather_resources", "{\"count\":8}", "resource intent");
        if (text.contains("harvest") || text.contains("farm")) return new Route("farm_area", "{\"radius\":6,\"replant\":true}", "harvest intent");
        if (text.contains("plant") || text.contains("till")) return new Route("till_and_plant", "{\"radius\":4}", "plant intent");
        if (text.contains("cook") || text.contains("food")) return new Route("cook_food", "{\"output\":\"\"}", "food intent");
        if (text.equals("explore") || text.contains("explore")) return new Route("explore_mode", "{\"enabled\":true}", "exploration intent");
        if (text.contains("follow me") || text.equals("follow")) return new Route("follow_owner", "{\"enabled\":true}", "follow intent");
        if (text.contains("guard me") || text.contains("protect me")) return new Route("bodyguard_mode", "{\"enabled\":true}", "guard intent");
        if (text.contains("attack mobs") || text.contains("attack enemies") || text.contains("fight")) return new Route("combat_target", "{\"mode\":\"nearest_hostile\"}", "combat intent");
        return null;
    }
    private ToolSelectionRouter() {}
}
