/*
 * Places one block type in a vertical grid drawn in ASCII, using blocks from the companion's own
 * inventory. Nothing is placed until these checks pass: BUILD permission, a live registry id, a
 * grid of at most 16 by 16, reach from the origin and an online owner. Each # cell is then filled
 * only if the spot is replaceable, the block can survive there, an unreserved matching item exists
 * and WorldActionSecurity agrees. The reply is SUCCESS, PARTIAL or FAILED.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.autonomy.ResourceLedger;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.security.WorldActionSecurity;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.state.SkillProgression;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class BuildBlueprintTool implements AITool {
    @Override public String name() { return "build_blueprint"; }
    @Override public String description() { return "Build a simple ASCII blueprint in the real world. layout uses rows separated by /; # means place the selected real block and . means leave the world untouched."; }
    @Override public String schema() { return "{\"block\":\"minecraft:stone\",\"layout\":\"#####/#...#/#####\",\"x\":0,\"y\":0,\"z\":0}"; }
    @Override public String execute(CompanionEntity c, ServerPlayer owner, String args) {
        if(!c.getPermissions().allowed(ActionPermissions.Action.BUILD)) return "DENIED permission=build";
        String blockId=str(args,"block"), layout=str(args,"layout"); Integer x=MoveToTool.num(args,"x"), y=MoveToTool.num(args,"y"), z=MoveToTool.num(args,"z");
        if(blockId.isBlank() || layout.isBlank() || x == null || y == null || z == null) return "FAILED block,layout,x,y,z are required";
        ResourceLocation id = ResourceLocation.m_135820_(blockId); if(id == null) return "FAILED invalid block id=" + blockId;
        // containsKey is checked as well as a non-null getValue, so an unregistered id is refused
        // rather than accepted through whatever getValue returns for it.
        Block block = ForgeRegistries.BLOCKS.getValue(id); if(block == null || !ForgeRegistries.BLOCKS.containsKey(id)) return "FAILED unknown live block=" + blockId;
        // The -1 limit keeps trailing empty rows: "##/" has an empty bottom row, so its two marks
        // land one block above the origin.
        String[] rows = layout.split("/", -1); if(rows.length > 16) return "FAILED blueprint height > 16";
        for(String r : rows) if(r.length() > 16) return "FAILED blueprint width > 16";
        BlockPos origin = new BlockPos(x, y, z);
        // Squared distance to the origin block's centre is compared with 100, the square of the
        // stated 10-block reach; other cells are not measured.
        if(c.m_20275_(origin.m_123341_() + 0.5, origin.m_123342_() + 0.5, origin.m_123343_() + 0.5) > 100) return "FAILED build target is more than 10 blocks away; navigate there first";
        if(!(c.getOwnerPlayer() instanceof ServerPlayer player)) return "DENIED owner is not online; world mutation is blocked";
        int placed = 0, requested = 0;
        for(int row=0; row<rows.length; row++) {
            for(int col=0; col<rows[row].length(); col++) {
                if(rows[row].charAt(col) != '#') continue; requested++;
                // The first layout row is the top layer.
                BlockPos target = origin.m_7918_(col, rows.length-1-row, 0);
                BlockState state = c.m_9236_().m_8055_(target);
                // The inventory checks repeat per cell because earlier placements may have used
                // the last matching item or left only reserved ones.
                if(state.m_247087_() && block.m_49966_().m_60710_(c.m_9236_(), target) && hasOne(c.getCompanionInventory(), block) && hasUnreservedBlock(c, block)) {
                    // A refused cell is skipped while later cells are still tried; the item is
                    // taken only after the world accepts the block state.
                    if(!WorldActionSecurity.canPlaceBlock(c, player, target)) continue; if(c.m_9236_().m_46597_(target, block.m_49966_())) { takeUnreservedOne(c, block); placed++; }
                }
            }
        }
        if(placed > 0) {
            c.getSkills().add(SkillProgression.Skill.BUILDING, placed*3); c.getCompanionState().positiveEvent();
            // requested counts every # mark, including occupied spots that were skipped, so a
            // single already-filled cell makes the result PARTIAL.
            if(placed < requested) return "PARTIAL blueprint placed=" + placed + " requested_marks=" + requested + " block=" + blockId;
            return "SUCCESS blueprint placed=" + placed + " requested_marks=" + requested + " block=" + blockId;
        }
        return "FAILED blueprint_no_blocks_placed requested_marks=" + requested + " block=" + blockId;
    }
    private static boolean hasUnreservedBlock(CompanionEntity c, Block block) {
        for(int i=0;i<c.getCompanionInventory().m_6643_();i++) { ItemStack st=c.getCompanionInventory().m_8020_(i); if(!st.m_41619_() && Block.m_49814_(st.m_41720_()) == block && ResourceLedger.canConsume(c, st, 1)) return true; }
        return false;
    }
    private static boolean hasOne(Container inventory, Block block) { for(int i=0;i<inventory.m_6643_();i++) { ItemStack st=inventory.m_8020_(i); if(!st.m_41619_() && Block.m_49814_(st.m_41720_()) == block) return true; } return false; }
    /**
     * Removes one item from the first slot passing the hasUnreservedBlock test and replaces the
     * slot with the empty stack once it reaches zero.
     */
    private static boolean takeUnreservedOne(CompanionEntity c, Block block) {
        for(int i=0;i<c.getCompanionInventory().m_6643_();i++) { ItemStack st=c.getCompanionInventory().m_8020_(i); if(!st.m_41619_() && Block.m_49814_(st.m_41720_()) == block && ResourceLedger.canConsume(c, st, 1)) { st.m_41774_(1); if(st.m_41619_()) c.getCompanionInventory().m_6836_(i, ItemStack.f_41583_); return true; } }
        return false;
    }
    private static String str(String json,String key) {
        return JsonArgs.string(json,key);
    }
}
