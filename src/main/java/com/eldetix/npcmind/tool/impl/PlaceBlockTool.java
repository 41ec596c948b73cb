package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.security.WorldActionSecurity;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.state.SkillProgression;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Lets the companion build WITHOUT tracking coordinates: name a block keyword and
 * a count, and it places that many real blocks on valid positions around it,
 * consuming them from its own inventory.
 *
 * <p>Every placement is gated by the build permission and the world security check,
 * and successful placements reward building skill.</p>
 */
public final class PlaceBlockTool implements AITool {

    public String name() { return "place_block"; }

    public String description() {
        return "Place blocks from the companion's own inventory WITHOUT coordinates. Give a "
                + "block keyword (e.g. stone, dirt, cobblestone, planks, torch, chest) and an "
                + "optional count; the companion places that many on valid ground spots in front "
                + "of it, consuming the real items.";
    }

    public String schema() { return "{\"block\":\"keyword\",\"count\":number(optional)}"; }

    public String execute(CompanionEntity c, ServerPlayer p, String args) {
        if (!c.getPermissions().allowed(ActionPermissions.Action.BUILD)) return "DENIED permission=build";
        // World changes need the owner online as a ServerPlayer, because the security check below
        // is evaluated against that owner.
        if (!(c.getOwnerPlayer() instanceof ServerPlayer owner)) return "DENIED owner is not online; world mutation is blocked";
        String keyword = JsonArgs.string(args, "block");
        if (keyword == null || keyword.isBlank()) return "FAILED block keyword is required";
        keyword = keyword.toLowerCase(Locale.ROOT).trim();
        // A namespaced id (minecraft:cobblestone) is matched by its path, like the item ids below.
        keyword = keyword.substring(keyword.indexOf(':') + 1);
        Integer req = JsonArgs.integer(args, "count");
        // Count defaults to 1 and is clamped to 1..64; a request of 0 or -5 still places one
        // block, 500 places at most 64.
        int count = req == null ? 1 : Math.max(1, Math.min(64, req));

        int slot = findBlockSlot(c, keyword);
        if (slot < 0) return "FAILED no_block_in_inventory=" + keyword;
        // The first match checks that the keyword names a placeable block; later placements may
        // draw from other slots matching the same keyword and place that slot's own block.
        var stack = c.getCompanionInventory().m_8020_(slot);
        Block block = Block.m_49814_(stack.m_41720_());
        if (block == null) return "FAILED not_a_placeable_block=" + keyword;

        List<BlockPos> spots = candidateSpots(c);
        int placed = 0;
        for (BlockPos pos : spots) {
            if (placed >= count) break;
            // Slot is looked up again per spot because shrinking by one can empty a stack; once no
            // matching item remains the loop stops.
            int s = findBlockSlot(c, keyword);   // re-find each time (stack may run out)
            if (s < 0) break;
            block = Block.m_49814_(c.getCompanionInventory().m_8020_(s).m_41720_());
            BlockState state = block.m_49966_();
            // Spots are skipped, not fatal, so one bad position does not end the run.
            if (!state.m_60710_(c.m_9236_(), pos)) continue;
            if (!WorldActionSecurity.canPlaceBlock(c, owner, pos)) continue;
            // Items are consumed only after the world accepted the block, so a rejected set never
            // costs inventory.
            if (!c.m_9236_().m_46597_(pos, state)) continue;

            // Visual + authoritative mirrors: NPC swings, real item consumed, NPC faces it.
            c.playAnimationAction((byte) 2, 4);
            c.getCompanionInventory().m_7407_(s, 1);
            c.m_21563_().m_24950_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 30, 30);
            c.m_21011_(InteractionHand.MAIN_HAND, true);
            placed++;
        }
        if (placed > 0) {
            // Skill reward is 3 per block, e.g. 5 placed gives 15 building points.
            c.getSkills().add(SkillProgression.Skill.BUILDING, placed * 3);
            c.getCompanionState().positiveEvent();
            return "SUCCESS placed=" + placed + " block=" + keyword;
        }
        return "FAILED no_valid_spot block=" + keyword;
    }

    /** Slot holding the block item whose id path best matches the keyword (exact match first). */
    static int findBlockSlot(CompanionEntity c, String keyword) {
        // bestScore starts at 0, so an item with no substring match at all is never chosen.
        int best = -1; int bestScore = 0;
        for (int i = 0; i < c.getCompanionInventory().m_6643_(); i++) {
            ItemStack stack = c.getCompanionInventory().m_8020_(i);
            if (stack.m_41619_() || !(stack.m_41720_() instanceof BlockItem)) continue;
            String path = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_().toLowerCase(Locale.ROOT);
            int score = 0;
            // Scoring: exact id path 4, keyword as prefix or suffix word 3, inner word 2, any
            // substring 1; on ties the lowest slot wins.
            if (path.equals(keyword)) score = 4;
            else if (path.startsWith(keyword + "_") || path.endsWith("_" + keyword)) score = 3;
            else if (path.contains("_" + keyword + "_")) score = 2;
            else if (path.contains(keyword)) score = 1;
            if (score > bestScore) { bestScore = score; best = i; }
        }
        return best;
    }

    /** Replaceable spots with solid ground, in front of the companion first. */
    static List<BlockPos> candidateSpots(CompanionEntity c) {
        Level level = c.m_9236_();
        BlockPos base = c.m_20183_();
        Direction facing = c.m_6350_();
        List<BlockPos> out = new ArrayList<>();
        // Up to six spots straight ahead are listed first, so placement prefers the facing line.
        for (int step = 1; step <= 6; step++) {
            BlockPos ahead = base.m_5484_(facing, step);
            BlockPos spot = groundSpot(level, ahead);
            if (spot != null) out.add(spot);
        }
        // Then the 5x5 ring around the companion, skipping its own column and spots already
        // listed.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            if (dx == 0 && dz == 0) continue;
            BlockPos spot = groundSpot(level, base.m_7918_(dx, 0, dz));
            if (spot != null && !out.contains(spot)) out.add(spot);
        }
        return out;
    }

    /** A replaceable position with a solid floor, scanning a little vertically. */
    private static BlockPos groundSpot(Level level, BlockPos at) {
        // Checks one above down to two below, taking the highest usable height first.
        for (int dy = 1; dy >= -2; dy--) {
            BlockPos pos = at.m_6630_(dy);
            if (!level.m_46749_(pos)) continue;
            BlockState here = level.m_8055_(pos);
            BlockState below = level.m_8055_(pos.m_7495_());
            boolean replaceable = here.m_247087_() || here.m_60795_();
            boolean floored = !below.m_60795_() && below.m_60783_(level, pos.m_7495_(), Direction.UP);
            // Returns an immutable copy because offset positions may be reused mutable objects.
            if (replaceable && floored) return pos.m_7949_();
        }
        return null;
    }
}
