package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.agent.InternalToolExecutor;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/** "Cook something" with <b>no coordinates</b>: auto-finds the nearest furnace/smoker/blast furnace around the
 *  companion and smelts/smokes the requested output via the {@code smelt_item} action. */
public final class CookFoodTool implements AITool {
    @Override public String name() { return "cook_food"; }
    @Override public String description() {
        return "Cook/smelt using the NEAREST real furnace, smoker or blast furnace around the companion — "
                + "no coordinates needed. Optionally give an output keyword (e.g. steak, cooked_porkchop, "
                + "iron_ingot); otherwise it cooks the first thing it has a recipe and fuel for. Prefers a "
                + "smoker for food.";
    }
    @Override public String schema() { return "{\"output\":\"keyword(optional)\"}"; }

    @Override
    public String execute(CompanionEntity companion, ServerPlayer player, String argsJson) {
        if (!companion.getPermissions().allowed(ActionPermissions.Action.CRAFT)) return "DENIED permission=craft";
        if (!(companion.m_9236_() instanceof ServerLevel level)) return "ERROR not_server";
        String output = JsonArgs.string(argsJson, "output");
        if (output == null) output = "";

        BlockPos station = findStation(level, companion.m_20183_());
        if (station == null) return "FAILED no_furnace_or_smoker_nearby";
        String blockId = level.m_8055_(station).m_60734_().m_204297_().m_205785_().m_135782_().toString();
        // The mode follows the station block found, so a blast furnace is always asked for
        // blasting and a smoker for smoking.
        String mode = switch (blockId) {
            case "minecraft:smoker" -> "smoking";
            case "minecraft:blast_furnace" -> "blasting";
            default -> "smelting";
        };

        // delegate to the smelt_item action at this station's coordinates.
        String safeOutput = output.replace("\\", "\\\\").replace("\"", "\\\"");
        String smeltArgs = "{\"type\":\"" + mode + "\",\"output\":\"" + safeOutput
                + "\",\"x\":" + station.m_123341_() + ",\"y\":" + station.m_123342_() + ",\"z\":" + station.m_123343_()
                + "}";
        return InternalToolExecutor.invoke(companion, player, "smelt_item", smeltArgs, "internal-" + UUID.randomUUID()).result();
    }

    /**
     * Scans every block in a 17x9x17 box around base (8 each way horizontally, 4 vertically) and
     * returns the best station, or null if none is found.
     */
    private static BlockPos findStation(ServerLevel level, BlockPos base) {
        BlockPos best = null; double bestScore = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.m_121940_(base.m_7918_(-8, -4, -8), base.m_7918_(8, 4, 8))) {
            // Positions failing this level check are skipped before their block state is read.
            if (!level.m_46749_(p)) continue;
            BlockState s = level.m_8055_(p);
            String id = s.m_60734_().m_204297_().m_205785_().m_135782_().toString();
            double rank = switch (id) {
                case "minecraft:smoker" -> 0;        // best for food
                case "minecraft:furnace" -> 1;
                case "minecraft:blast_furnace" -> 1e6; // cooks no food, so last of all
                default -> -1;
            };
            if (rank < 0) continue;
            // Between a smoker and a furnace the rank adds at most 0.001, so it only decides when
            // their distance terms differ by less than that; a smoker then wins. A blast furnace's
            // rank outweighs any distance in the box.
            double score = base.m_123331_(p) + rank * 0.001;
            // Store a copy, because the position yielded by the loop is not meant to be kept past
            // its iteration.
            if (score < bestScore) { bestScore = score; best = p.m_7949_(); }
        }
        return best;
    }
}
