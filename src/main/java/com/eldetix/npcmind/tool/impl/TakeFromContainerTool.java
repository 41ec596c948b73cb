/*
 * Moves items of one type from a container block at given coordinates into the companion's own
 * inventory. execute validates the arguments and item id, checks access through
 * WorldActionSecurity and that the position is loaded, then walks the container's slots in order
 * and moves only what the companion inventory accepts. Both inventories are marked changed
 * afterwards, and the reply is SUCCESS, PARTIAL or FAILED depending on how much of count moved.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.crafting.InventoryOps;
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

public final class TakeFromContainerTool implements AITool {
    @Override public String name() { return "take_from_container"; }
    @Override public String description() { return "Move real items from a real Container block into the companion's persistent inventory."; }
    @Override public String schema() { return "{\"x\":number,\"y\":number,\"z\":number,\"item_id\":string,\"count\":number}"; }
    @Override public String execute(CompanionEntity c, ServerPlayer p, String a) {
        Integer x=MoveToTool.num(a,"x"), y=MoveToTool.num(a,"y"), z=MoveToTool.num(a,"z"), count=MoveToTool.num(a,"count");
        String id=MoveToTool.str(a,"item_id");
        // count must be positive; zero or a negative value is rejected together with any missing
        // field.
        if (x==null||y==null||z==null||count==null||id==null||count<=0) return "ERROR arguments require x,y,z,item_id,count";
        // An id that fails to parse gives null; containsKey is checked as well because the
        // registry lookup can return a fallback item for unknown ids instead of null.
        ResourceLocation rl=ResourceLocation.m_135820_(id); if(rl==null) return "ERROR invalid item_id"; Item item=ForgeRegistries.ITEMS.getValue(rl); if(item==null||!ForgeRegistries.ITEMS.containsKey(rl)) return "ERROR unknown item_id "+id;
        // Access is checked before loading, so a denied request never reads the block.
        BlockPos pos=new BlockPos(x,y,z); if(!WorldActionSecurity.canAccessContainer(c,p,pos)) return "DENIED container interaction requires both owner and companion within 8 blocks and permission to interact";
        // Only a block entity that implements Container is accepted.
        if(!c.m_9236_().m_46749_(pos)) return "ERROR target is not loaded"; if(!(c.m_9236_().m_7702_(pos) instanceof Container src)) return "ERROR no real Container at "+pos;
        int remaining=count;
        // Slots are visited in index order, and the loop stops as soon as remaining reaches 0.
        for(int i=0;i<src.m_6643_()&&remaining>0;i++){
            // Matching is by item type only; the copy keeps the stack's other data, so differing
            // stacks of the same item are all taken.
            ItemStack s=src.m_8020_(i); if(s.m_41619_()||s.m_41720_()!=item) continue;
            int take=Math.min(remaining,s.m_41613_());
            ItemStack moving=s.m_41777_(); moving.m_41764_(take);
            // The source shrinks only by what the companion inventory accepted, so a full
            // inventory leaves items in place; requesting 10 from slots of 6 and 8, where the
            // second insert accepts just 3, moves 9 and leaves remaining at 1.
            ItemStack left=InventoryOps.addAndReturnRemainder(c.getCompanionInventory(), moving); int inserted=take-left.m_41613_();
            if(inserted>0){s.m_41774_(inserted);remaining-=inserted;}
        }
        // Both sides are marked changed even when nothing moved.
        c.getCompanionInventory().m_6596_(); src.m_6596_();
        int moved=count-remaining;
        if(moved<=0) return "FAILED no_items_taken item="+id+" requested="+count;
        // PARTIAL covers a shortfall from too few items as well as one from a full inventory.
        return remaining>0?"PARTIAL taken="+moved+" requested="+count+" item="+id+" remaining="+remaining:"SUCCESS taken="+moved+" item="+id;
    }
}
