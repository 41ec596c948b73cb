/*
 * Lets the companion turn nearby ground into tilled blocks and plant crops from its own inventory,
 * returning a status string to the caller. execute first checks farm permission, a server level
 * and an online owner, then scans a box around the companion. For each qualifying block it tills,
 * picks a seed with pickCropFor, plants it, and removes one seed with consumeSeedFor. hasItem and
 * take both walk the companion inventory slot by slot, so the chosen crop and the removed seed
 * follow the same item mapping.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.security.WorldActionSecurity;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.state.SkillProgression;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class TillAndPlantTool implements AITool {
    @Override public String name() { return "till_and_plant"; }
    @Override public String description() { return "Prepare farmland and plant crops around the companion with NO coordinates. It converts nearby grass/dirt to farmland and plants wheat/carrot/potato/beetroot from its own inventory. Needs seeds; a hoe is used if present."; }
    @Override public String schema() { return "{\"radius\":number(optional)}"; }
    @Override public String execute(CompanionEntity companion, ServerPlayer player, String args) {
        if (!companion.getPermissions().allowed(ActionPermissions.Action.FARM)) return "DENIED permission=farm";
        if (!(companion.m_9236_() instanceof ServerLevel level)) return "ERROR not_server";
        // An owner that is not a ServerPlayer, including no owner at all, becomes null and blocks
        // the whole action.
        ServerPlayer owner = companion.getOwnerPlayer() instanceof ServerPlayer sp ? sp : null;
        if (owner == null) return "DENIED owner is not online; world mutation is blocked";
        Integer rad = JsonArgs.integer(args, "radius");
        // A missing radius defaults to 4, and any given value is clamped to 1..8, so 0 becomes 1
        // and 12 becomes 8.
        int radius = rad == null ? 4 : Math.max(1, Math.min(8, rad));
        BlockPos base = companion.m_20183_();
        int tilled = 0, planted = 0;
        // Scans a square of side 2*radius+1 over three layers, from one below to one above the
        // companion; radius 4 gives 9*9*3 = 243 positions.
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-radius, -1, -radius), base.m_7918_(radius, 1, radius))) {
            if (!level.m_46749_(pos)) continue;
            BlockState st = level.m_8055_(pos);
            BlockState above = level.m_8055_(pos.m_7494_());
            boolean tillable = st.m_60713_(Blocks.f_50440_) || st.m_60713_(Blocks.f_50493_) || st.m_60713_(Blocks.f_50546_) || st.m_60713_(Blocks.f_50093_);
            // A position qualifies only if it is one of the four accepted blocks, the block above
            // passes its state check, and security allows placing there.
            if (!tillable || !above.m_60795_() || !WorldActionSecurity.canPlaceBlock(companion, owner, pos)) continue;
            // Blocks that are already tilled skip this step and go straight to planting; if
            // setting the tilled block fails, the position is dropped so nothing is planted on
            // untilled ground.
            if (!st.m_60713_(Blocks.f_50093_)) {
                if (level.m_46597_(pos, Blocks.f_50093_.m_49966_())) tilled++;
                else continue;
            }
            // The crop is chosen per position, so once one seed type runs out, the next type in
            // priority order is planted.
            Block crop = pickCropFor(companion);
            if (crop == null) continue;
            // A seed is removed only when the crop block was actually placed.
            if (level.m_46597_(pos.m_7494_(), crop.m_49966_())) { planted++; consumeSeedFor(companion, crop); }
            // Caps plantings at radius squared, e.g. 16 for radius 4, and ends the scan there, so
            // no further ground is tilled either.
            if (planted >= radius * radius) break;
        }
        if (tilled <= 0 && planted <= 0) return "FAILED no_tillable_ground_or_no_seeds radius=" + radius;
        // Skill gain is two per action, e.g. 3 tilled and 3 planted give 12.
        companion.getSkills().add(SkillProgression.Skill.FARMING, (tilled + planted) * 2);
        companion.getCompanionState().positiveEvent();
        return "SUCCESS tilled=" + tilled + " planted=" + planted;
    }
    /**
     * Checks four seed items in a fixed priority order, each mapped to its crop block; null means
     * no seeds, and execute then tills without planting.
     */
    private static Block pickCropFor(CompanionEntity companion) {
        if (hasItem(companion, Items.f_42404_)) return Blocks.f_50092_;
        if (hasItem(companion, Items.f_42619_)) return Blocks.f_50249_;
        if (hasItem(companion, Items.f_42620_)) return Blocks.f_50250_;
        if (hasItem(companion, Items.f_42733_)) return Blocks.f_50444_;
        return null;
    }
    /**
     * Uses the same mapping as pickCropFor; a block outside it removes nothing.
     */
    private static void consumeSeedFor(CompanionEntity companion, Block crop) {
        if (crop == Blocks.f_50092_) take(companion, Items.f_42404_);
        else if (crop == Blocks.f_50249_) take(companion, Items.f_42619_);
        else if (crop == Blocks.f_50250_) take(companion, Items.f_42620_);
        else if (crop == Blocks.f_50444_) take(companion, Items.f_42733_);
    }
    private static boolean hasItem(CompanionEntity companion, Item item) {
        for (int i = 0; i < companion.getCompanionInventory().m_6643_(); i++) {
            ItemStack stack = companion.getCompanionInventory().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == item) return true;
        }
        return false;
    }
    /**
     * Removes one item from the first matching non-empty slot only, and does nothing if no slot
     * matches.
     */
    private static void take(CompanionEntity companion, Item item) {
        for (int i = 0; i < companion.getCompanionInventory().m_6643_(); i++) {
            ItemStack stack = companion.getCompanionInventory().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == item) { companion.getCompanionInventory().m_7407_(i, 1); return; }
        }
    }
}
