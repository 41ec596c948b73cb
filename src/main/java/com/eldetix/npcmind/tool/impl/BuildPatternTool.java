/*
 * Fills a line, floor or wall of positions with one block type taken from the companion's
 * inventory. After the BUILD permission and live-registry checks, sizes are defaulted and clamped
 * and the full target list is built. Reach and owner presence are checked only after that, before
 * any placement. Positions are filled in list order until no unreserved matching item is left, and
 * the reply compares placements with the full target count.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.autonomy.ResourceLedger;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.security.WorldActionSecurity;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.state.SkillProgression;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class BuildPatternTool implements AITool {
    @Override public String name() { return "build_pattern"; }
    @Override public String description() { return "Place a simple real block pattern from the companion inventory. Supports wall, floor, or line; every placed block is consumed from the real inventory and only replaceable air/water positions are changed."; }
    @Override public String schema() { return "{\"block\":\"minecraft:stone\",\"pattern\":\"wall|floor|line\",\"width\":5,\"height\":3,\"length\":5,\"x\":0,\"y\":0,\"z\":0}"; }
    @Override public String execute(CompanionEntity c, ServerPlayer owner, String args) {
        if(!c.getPermissions().allowed(ActionPermissions.Action.BUILD)) return "DENIED permission=build";
        String blockId = string(args,"block"); if(blockId.isBlank()) return "FAILED block id required";
        ResourceLocation id = ResourceLocation.m_135820_(blockId); if(id == null) return "FAILED invalid block id=" + blockId;
        Block block = ForgeRegistries.BLOCKS.getValue(id); if(block == null || !ForgeRegistries.BLOCKS.containsKey(id)) return "FAILED unknown live block=" + blockId;
        // An empty pattern, like any name other than line or floor, builds a wall.
        String pattern = string(args,"pattern"); if(pattern.isBlank()) pattern = "wall";
        // Defaults are width 5, height 3 and length 5, each clamped to 1..16, so width 40 becomes
        // 16 and 0 becomes 1; the default wall has 15 targets.
        int width = clamp(MoveToTool.num(args,"width") == null ? 5 : MoveToTool.num(args,"width"), 1, 16);
        int height = clamp(MoveToTool.num(args,"height") == null ? 3 : MoveToTool.num(args,"height"), 1, 16);
        int length = clamp(MoveToTool.num(args,"length") == null ? 5 : MoveToTool.num(args,"length"), 1, 16);
        Integer x = MoveToTool.num(args,"x"), y = MoveToTool.num(args,"y"), z = MoveToTool.num(args,"z");
        if(x == null || y == null || z == null) return "FAILED x,y,z required";
        List<BlockPos> targets = new ArrayList<>(); BlockPos base = new BlockPos(x,y,z);
        // line uses only length, floor uses width and length at the base height, and wall uses
        // width and height with z fixed at the base.
        if(pattern.equalsIgnoreCase("line")) for(int i=0;i<length;i++) targets.add(base.m_122030_(i));
        else if(pattern.equalsIgnoreCase("floor")) for(int dx=0; dx<width; dx++) for(int dz=0; dz<length; dz++) targets.add(base.m_7918_(dx,0,dz));
        else for(int dx=0; dx<width; dx++) for(int dy=0; dy<height; dy++) targets.add(base.m_7918_(dx,dy,0));
        // Only the base position is measured against the squared reach of 100, so with a size of
        // 16 the far end can lie 15 blocks beyond it.
        if(c.m_20275_(base.m_123341_() + 0.5, base.m_123342_() + 0.5, base.m_123343_() + 0.5) > 100) return "FAILED build target is more than 10 blocks away; navigate there first";
        if(!(c.getOwnerPlayer() instanceof ServerPlayer player)) return "DENIED owner is not online; world mutation is blocked";
        int placed = 0;
        for(BlockPos pos : targets) {
            BlockState existing = c.m_9236_().m_8055_(pos);
            // Occupied or unsupported spots are skipped but still counted in targets.size(), so
            // they make the result PARTIAL.
            if(!existing.m_247087_() || !block.m_49966_().m_60710_(c.m_9236_(), pos)) continue;
            // Running out of unreserved matching items ends the loop at once instead of scanning
            // the remaining spots.
            if(!hasOne(c.getCompanionInventory(), block) || !hasUnreservedBlock(c, block)) break;
            // A security refusal skips only this spot; the item is removed only after the world
            // accepts the block.
            if(WorldActionSecurity.canPlaceBlock(c, player, pos) && c.m_9236_().m_46597_(pos, block.m_49966_())) { takeUnreservedOne(c, block); placed++; }
        }
        if(placed > 0) {
            c.getSkills().add(SkillProgression.Skill.BUILDING, placed*3); c.getCompanionState().positiveEvent();
            if(placed < targets.size()) return "PARTIAL placed=" + placed + " requested=" + targets.size() + " block=" + blockId + " pattern=" + pattern;
            return "SUCCESS placed=" + placed + " requested=" + targets.size() + " block=" + blockId + " pattern=" + pattern;
        }
        return "FAILED no_blocks_placed requested=" + targets.size() + " block=" + blockId + " pattern=" + pattern;
    }
    /**
     * hasOne looks for any matching item, while this also requires ResourceLedger to allow
     * consuming one, so a fully reserved stack counts as none.
     */
    private static boolean hasUnreservedBlock(CompanionEntity c, Block block) {
        for(int i=0;i<c.getCompanionInventory().m_6643_();i++) { ItemStack st=c.getCompanionInventory().m_8020_(i); if(!st.m_41619_() && Block.m_49814_(st.m_41720_()) == block && ResourceLedger.canConsume(c, st, 1)) return true; }
        return false;
    }
    private static boolean hasOne(Container inventory, Block block) { for(int i=0;i<inventory.m_6643_();i++) { ItemStack st=inventory.m_8020_(i); if(!st.m_41619_() && Block.m_49814_(st.m_41720_()) == block) return true; } return false; }
    /**
     * Uses the same consumption rule as hasUnreservedBlock; an emptied slot is reset to the empty
     * stack.
     */
    private static boolean takeUnreservedOne(CompanionEntity c, Block block) {
        for(int i=0;i<c.getCompanionInventory().m_6643_();i++) { ItemStack st=c.getCompanionInventory().m_8020_(i); if(!st.m_41619_() && Block.m_49814_(st.m_41720_()) == block && ResourceLedger.canConsume(c, st, 1)) { st.m_41774_(1); if(st.m_41619_()) c.getCompanionInventory().m_6836_(i, ItemStack.f_41583_); return true; } }
        return false;
    }
    /**
     * Bounds value to [min, max], e.g. clamp(20, 1, 16) = 16.
     */
    private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
    private static String string(String json,String key) {
        return JsonArgs.string(json,key);
    }
}
