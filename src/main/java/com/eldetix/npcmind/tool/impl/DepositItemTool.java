/*
 * Moves up to a requested number of one item type out of the companion's own inventory into a
 * container block at given coordinates. execute validates the arguments, resolves the item id in
 * the Forge item registry, runs WorldActionSecurity.canAccessContainer, and requires a loaded
 * position holding a Container block entity. It then walks the inventory slots and hands part of
 * each matching stack to insertIntoContainer. Each source stack shrinks only by what the container
 * accepted. The reply starts with SUCCESS, PARTIAL or FAILED, depending on how much was moved.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.security.WorldActionSecurity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class DepositItemTool implements AITool {
    public String name() { return "deposit_item"; }
    public String description() { return "Move real items from the companion inventory into a real Container block at an absolute position."; }
    public String schema() { return "{\"x\":number,\"y\":number,\"z\":number,\"item_id\":string,\"count\":number}"; }

    public String execute(CompanionEntity companion, ServerPlayer owner, String args) {
        Integer x = MoveToTool.num(args, "x"), y = MoveToTool.num(args, "y"), z = MoveToTool.num(args, "z"), count = MoveToTool.num(args, "count");
        String id = MoveToTool.str(args, "item_id");
        // A zero or negative count is rejected together with any missing field, so the transfer
        // loop below always starts with a positive amount.
        if (x == null || y == null || z == null || count == null || id == null || count <= 0)
            return "ERROR arguments require x,y,z,item_id,count";
        ResourceLocation resource = ResourceLocation.m_135820_(id);
        if (resource == null) return "ERROR invalid item_id";
        Item item = ForgeRegistries.ITEMS.getValue(resource);
        // containsKey is checked as well as null, so an id absent from the registry is rejected
        // even if getValue hands back a non-null item.
        if (item == null || !ForgeRegistries.ITEMS.containsKey(resource)) return "ERROR unknown item_id " + id;
        BlockPos target = new BlockPos(x, y, z);
        // The access check runs before the loaded and block-entity checks, so a denied request
        // never reads the target block.
        if (!WorldActionSecurity.canAccessContainer(companion, owner, target)) return "DENIED container interaction requires both owner and companion within 8 blocks and permission to interact";
        if (!companion.m_9236_().m_46749_(target)) return "ERROR target is not loaded";
        if (!(companion.m_9236_().m_7702_(target) instanceof Container destination)) return "ERROR no real Container at " + target;
        int remaining = count;
        // The loop ends as soon as the request is met, so later matching stacks are left alone.
        for (int i = 0; i < companion.getCompanionInventory().m_6643_() && remaining > 0; i++) {
            ItemStack source = companion.getCompanionInventory().m_8020_(i);
            if (source.m_41619_() || source.m_41720_() != item) continue;
            int amount = Math.min(remaining, source.m_41613_());
            // The source is not touched here; it shrinks only after the container reports how much
            // it took.
            ItemStack transfer = source.m_41777_(); transfer.m_41764_(amount);
            ItemStack left = insertIntoContainer(destination, transfer);
            // Example: 20 still wanted and a source stack of 16 gives an amount of 16; if 6 come
            // back unplaced, inserted is 10, the source drops to 6 and remaining drops to 10 for
            // the next stacks.
            int inserted = amount - left.m_41613_();
            if (inserted > 0) { source.m_41774_(inserted); remaining -= inserted; }
        }
        // Both inventories are marked changed even when nothing moved.
        companion.getCompanionInventory().m_6596_();
        destination.m_6596_();
        int moved = count - remaining;
        if (moved <= 0) return "FAILED no_items_deposited item=" + id + " requested=" + count;
        // Example: requesting 20 and moving 12 yields PARTIAL deposited=12 requested=20
        // remaining=8.
        return remaining > 0 ? "PARTIAL deposited=" + moved + " requested=" + count + " item=" + id + " remaining=" + remaining : "SUCCESS deposited=" + moved + " item=" + id;
    }

    /**
     * Returns the part of transfer that could not be placed; empty means all of it fit.
     */
    private static ItemStack insertIntoContainer(Container destination, ItemStack transfer) {
        ItemStack remaining = transfer.m_41777_();
        // First pass tops up non-empty slots that can merge with the item and accept it in that
        // slot.
        for (int i = 0; i < destination.m_6643_() && !remaining.m_41619_(); i++) {
            ItemStack existing = destination.m_8020_(i);
            if (existing.m_41619_() || !ItemStack.m_150942_(existing, remaining)) continue;
            if (!destination.m_7013_(i, remaining)) continue;
            // Example: with a cap of 64, a slot holding 60 and 10 left to place, move is 4 and 6
            // remain; Math.max keeps move at zero if a slot already holds more than the cap.
            int maxStack = Math.min(destination.m_6893_(), existing.m_41741_());
            int move = Math.min(remaining.m_41613_(), Math.max(0, maxStack - existing.m_41613_()));
            if (move > 0) { existing.m_41769_(move); remaining.m_41774_(move); destination.m_6836_(i, existing); }
        }
        // Second pass fills empty slots that accept the item, with each slot taking at most the
        // cap, so 100 items with a cap of 64 land as 64 and then 36.
        for (int i = 0; i < destination.m_6643_() && !remaining.m_41619_(); i++) {
            ItemStack existing = destination.m_8020_(i);
            if (!existing.m_41619_() || !destination.m_7013_(i, remaining)) continue;
            int move = Math.min(remaining.m_41613_(), Math.min(destination.m_6893_(), remaining.m_41741_()));
            ItemStack placed = remaining.m_41777_(); placed.m_41764_(move);
            destination.m_6836_(i, placed); remaining.m_41774_(move);
        }
        return remaining;
    }
}
