/*
 * Finds blocks near the companion whose registry path matches a keyword and queues mine tasks for
 * the nearest ones. execute needs the MINE permission and a ServerLevel, normalises the keyword
 * and count, and scans loaded positions through matches. It sorts the hits, cancels the current
 * task, then calls TaskManager.mine per hit until a call fails to start or the count is reached.
 * matches combines an exact '=' mode, a player-made filter built on PLAYER_MADE, a substring test
 * and per-keyword family aliases.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.task.TaskManager;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lets the LLM say "gather dirt" / "gather stone" — without needing coordinates.
 * Scans REAL loaded blocks nearby whose id matches the keyword, then queues
 * several mine tasks.
 */
public final class GatherBlockTool implements AITool {
    public String name() { return "gather_block"; }
    public String description() { return "Find nearby real loaded blocks whose id matches a keyword (e.g. dirt, stone, sand, gravel, glass, cobblestone, clay, wool) and mine several of them. No coordinates needed."; }
    public String schema() { return "{\"block\":\"keyword\",\"count\":number}"; }

    @Override
    public String execute(CompanionEntity c, ServerPlayer owner, String args) {
        if (!c.getPermissions().allowed(ActionPermissions.Action.MINE)) return "DENIED permission=mine";
        if (!(c.m_9236_() instanceof ServerLevel level)) return "ERROR not_server";
        String kw = JsonArgs.string(args, "block");
        if (kw == null || kw.isBlank()) return "FAILED block keyword is required";
        // Lowercasing and trimming make "  Stone " match exactly like "stone".
        kw = kw.toLowerCase(Locale.ROOT).trim();
        Integer req = JsonArgs.integer(args, "count");
        // Count defaults to 6 and is clamped to 1..16, so 40 becomes 16 and 0 becomes 1.
        int count = req == null ? 6 : Math.max(1, Math.min(16, req));

        List<BlockPos> hits = new ArrayList<>();
        BlockPos base = c.m_20183_();
        int r = 16, ry = 6;
        for (int x = -r; x <= r; x++) for (int y = -ry; y <= ry; y++) for (int z = -r; z <= r; z++) {
            // The scan covers a 33 by 13 by 33 box around the companion but skips the far
            // horizontal corners where |x|+|z| exceeds 22.
            if (Math.abs(x) + Math.abs(z) > r + 6) continue;
            BlockPos p = base.m_7918_(x, y, z);
            if (!level.m_46805_(p)) continue;
            BlockState st = level.m_8055_(p);
            if (matches(st, kw)) hits.add(p.m_7949_());
        }
        // Hits are ordered ascending by the companion's m_20275_ value for each block's centre,
        // which decides which blocks get queued first.
        hits.sort(Comparator.comparingDouble(p -> c.m_20275_(p.m_123341_() + .5, p.m_123342_() + .5, p.m_123343_() + .5)));
        if (hits.isEmpty()) return "FAILED no_loaded_block_nearby=" + kw;

        // The current task is cancelled before queueing, but only once at least one matching block
        // exists.
        TaskManager.cancelCurrentTask(c);
        int queued = 0;
        for (BlockPos p : hits) {
            String res = TaskManager.mine(c, p);
            // The loop stops at the first result not starting with STARTED, so later hits are not
            // tried; queued counts only started tasks.
            if (res == null || !res.startsWith("STARTED") || ++queued >= count) break;
        }
        return queued > 0 ? "STARTED gather_block block=" + kw + " queued=" + queued : "FAILED could_not_queue=" + kw;
    }

    private static boolean matches(BlockState st, String kw) {
        // These two state checks run before any id work, so such states cannot match even with an
        // exact '=' keyword.
        if (st.m_60795_() || !st.m_60819_().m_76178_()) return false;
        if (st.m_60713_(Blocks.f_50752_)) return false; // never target bedrock
        ResourceLocation id = st.m_60734_().m_204297_().m_205785_().m_135782_();
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        // Example: "=stone" matches only the path stone, bypassing the player-made filter and the
        // aliases.
        if (kw.startsWith("=")) {
            // Exact path match only.
            return path.equals(kw.substring(1));
        }
        // Skip player-made blocks unless the keyword names their marker.
        if (isPlayerMade(path) && !kw.contains(denyHit(path))) return false;
        // Keyword appears in the block id (dirt, stone, sand, gravel, clay, wool, …).
        if (path.contains(kw)) return true;
        // Family aliases so e.g. "stone" also catches granite/deepslate etc.
        return switch (kw) {
            // Example: deepslate lacks "stone" in its path and only matches through this alias.
            case "stone" -> path.contains("stone") || path.equals("andesite") || path.equals("diorite")
                    || path.equals("granite") || path.equals("deepslate") || path.equals("tuff");
            case "dirt" -> path.equals("dirt") || path.equals("coarse_dirt") || path.equals("rooted_dirt")
                    || path.equals("grass_block") || path.equals("podzol") || path.equals("mycelium");
            case "sand" -> path.contains("sand");
            // The keywords wood and log share one family, which also takes paths containing stem.
            case "wood", "log" -> path.contains("log") || path.contains("wood") || path.contains("stem");
            case "glass" -> path.contains("glass");
            case "wool" -> path.contains("wool");
            case "leaves" -> path.contains("leaves");
            case "ice" -> path.contains("ice");
            case "ore" -> path.contains("ore");
            default -> false;
        };
    }

    /** Path fragments that mark a block as player-made / unsafe to gather. */
    private static final String[] PLAYER_MADE = {
            "brick", "slab", "stair", "wall", "button", "plate", "cutter", "door", "bars",
            "fence", "gate", "chest", "barrel", "furnace", "smoker", "blast", "crafting",
            "table", "bed", "sign", "ladder", "lantern", "torch", "rail", "banner",
            "carpet", "shelf", "anvil", "enchant", "beacon", "hopper", "dropper",
            "dispenser", "piston", "lever", "frame", "pot", "block"
    };

    private static boolean isPlayerMade(String path) {
        // Without this exception grass_block would hit the block marker, and the dirt alias could
        // never reach it.
        if (path.equals("grass_block")) return false; // natural despite the "block" marker
        return !denyHit(path).isEmpty();
    }

    /** Returns the first deny-marker found in the block path, or "" if clean. */
    private static String denyHit(String path) {
        // Returns the first marker in array order, and the caller only checks that this one marker
        // appears in the keyword.
        for (String deny : PLAYER_MADE) if (path.contains(deny)) return deny;
        return "";
    }

    /** A block is "exposed" if any loaded neighbour is air or has no collision shape. */
    private static boolean isExposed(ServerLevel level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            if (!level.m_46805_(n)) continue;
            BlockState s = level.m_8055_(n);
            if (s.m_60795_() || s.m_60812_(level, n).m_83281_()) return true;
        }
        return false;
    }
}
