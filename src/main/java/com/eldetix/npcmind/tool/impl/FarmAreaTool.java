/*
 * Harvests mature crops in a box around the companion and can replant them from its inventory.
 * execute needs the FARM permission and an online owner. Each position must hold a mature
 * CropBlock and pass WorldActionSecurity.canInteractWithBlock and a Forge block-break event fired
 * as the owner before it is destroyed. Replanting takes an item from findSeed, needs
 * canPlaceBlock, and places the crop's state for value 0, using up one item. Any harvest grants
 * farming skill and turns on item pickup.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.security.WorldActionSecurity;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.state.SkillProgression;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;

public final class FarmAreaTool implements AITool {
    public String name() { return "farm_area"; }
    public String description() { return "Harvest mature real vanilla wheat, carrots, potatoes and beetroot crops nearby, then replant using real seeds/items from the companion inventory."; }
    public String schema() { return "{\"radius\":number(optional),\"replant\":boolean(optional)}"; }

    public String execute(CompanionEntity companion, ServerPlayer unused, String args) {
        if (!companion.getPermissions().allowed(ActionPermissions.Action.FARM)) return "DENIED permission=farm";
        // Radius defaults to 5 and is clamped to 1..8, so 20 becomes 8 and 0 becomes 1; the box
        // reaches only 2 blocks up and down.
        int radius = Math.max(1, Math.min(8, MoveToTool.num(args, "radius") == null ? 5 : MoveToTool.num(args, "radius")));
        // Replanting is on unless replant is given as false.
        Boolean rb = JsonArgs.bool(args, "replant"); boolean replant = rb == null || rb;
        // The owner comes from the companion, not the ServerPlayer parameter, and world changes
        // need that owner online.
        if (!(companion.getOwnerPlayer() instanceof ServerPlayer owner)) return "DENIED owner is not online; world mutation is blocked";
        int harvested = 0, replanted = 0; BlockPos base = companion.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-radius, -2, -radius), base.m_7918_(radius, 2, radius))) {
            BlockState state = companion.m_9236_().m_8055_(pos);
            if (!(state.m_60734_() instanceof CropBlock crop) || !crop.m_52307_(state)) continue;
            if (!WorldActionSecurity.canInteractWithBlock(companion, owner, pos)) continue;
            // A break event result of -1 skips the block without destroying it.
            if (ForgeHooks.onBlockBreakEvent(companion.m_9236_(), owner.f_8941_.m_9290_(), owner, pos) == -1) continue;
            boolean changed = companion.m_9236_().m_46953_(pos, true, companion);
            // A block counts as harvested only when the destroy call reports a change.
            if (changed) {
                harvested++;
                if (!replant) continue;
                ItemStack seed = findSeed(companion, state.m_60734_());
                // The item is shrunk only after the new crop state was actually set, so a failed
                // placement costs nothing.
                if (!seed.m_41619_() && WorldActionSecurity.canPlaceBlock(companion, owner, pos) && companion.m_9236_().m_46597_(pos, crop.m_52289_(0))) { seed.m_41774_(1); replanted++; }
            }
        }
        // Skill grows 3 per harvested crop, so 4 harvests add 12.
        if (harvested > 0) { companion.getSkills().add(SkillProgression.Skill.FARMING, harvested * 3); companion.enablePickup(200); return "SUCCESS harvested=" + harvested + " replanted=" + replanted + " radius=" + radius; }
        return "FAILED no_mature_vanilla_crops_harvested radius=" + radius;
    }

    private static ItemStack findSeed(CompanionEntity companion, Block block) {
        // Maps each of four crop blocks to one item; any other crop block gets null and is never
        // replanted.
        Item wanted = block == Blocks.f_50092_ ? Items.f_42404_ : block == Blocks.f_50249_ ? Items.f_42619_ : block == Blocks.f_50250_ ? Items.f_42620_ : block == Blocks.f_50444_ ? Items.f_42733_ : null;
        if (wanted == null) return ItemStack.f_41583_;
        // Returns the first matching stack in slot order; the caller shrinks that returned stack
        // by one for each replant.
        for (int i = 0; i < companion.getCompanionInventory().m_6643_(); i++) { var s = companion.getCompanionInventory().m_8020_(i); if (s.m_150930_(wanted)) return s; }
        return ItemStack.f_41583_;
    }
}
