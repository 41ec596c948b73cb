/*
 * Moves items of one registered item id from the companion's inventory to the requesting player
 * without creating any. execute validates the id, then walks the companion's slots in index order.
 * For each matching stack it hands insertIntoPlayer a copy sized to what is still requested, and
 * shrinks the source by the amount reported as inserted. Both containers are flagged with m_6596_
 * once the slot loop has run.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class GiveItemTool implements AITool{
@Override public String name(){return "give_item_to_owner";}
@Override public String description(){return "Give a real item from the NPC's persistent inventory directly to the requesting player. Never create items from nothing.";}
@Override public String schema(){return "{"+"\"item_id\":string,"+"\"count\":number"+"}";}
/**
 * A missing, zero or negative count becomes 1. The containsKey check rejects ids absent from the
 * registry even if getValue hands back an item. For example, with 10 requested, slot 2 holding 4
 * and slot 7 holding 16, 4 and then 6 move and the loop stops at remaining 0. With only 7 held in
 * total, the reply is moved=7 remaining_requested=3.
 */
@Override public String execute(CompanionEntity e,ServerPlayer p,String a){Integer count=MoveToTool.num(a,"count");String id=MoveToTool.str(a,"item_id");if(count==null||count<=0)count=1;if(id==null||id.isBlank())return "ERROR item_id is required; inspect_companion_inventory first if the requested item is ambiguous";ResourceLocation rl=ResourceLocation.m_135820_(id);if(rl==null)return "ERROR invalid item_id";Item item=ForgeRegistries.ITEMS.getValue(rl);if(item==null||!ForgeRegistries.ITEMS.containsKey(rl))return "ERROR unknown item_id "+id;int remaining=count;int moved=0;for(int i=0;i<e.getCompanionInventory().m_6643_()&&remaining>0;i++){ItemStack src=e.getCompanionInventory().m_8020_(i);if(src.m_41619_()||src.m_41720_()!=item)continue;int take=Math.min(remaining,src.m_41613_());ItemStack moving=src.m_41777_();moving.m_41764_(take);ItemStack left=insertIntoPlayer(p,moving);int inserted=take-left.m_41613_();if(inserted>0){src.m_41774_(inserted);remaining-=inserted;moved+=inserted;}}e.getCompanionInventory().m_6596_();p.m_150109_().m_6596_();if(moved==0)return "FAILED no_matching_item_in_companion_inventory item="+id+" requested="+count;return "SUCCESS GAVE item="+id+" moved="+moved+" remaining_requested="+remaining;}
// empty slots are filled in the 36 main slots only (never armour or off hand); anything that does not fit is dropped at the player, so the whole stack always counts as delivered
private static ItemStack insertIntoPlayer(ServerPlayer p,ItemStack stack){ItemStack remaining=stack.m_41777_();for(int i=0;i<p.m_150109_().m_6643_()&&!remaining.m_41619_();i++){ItemStack slot=p.m_150109_().m_8020_(i);if(slot.m_41619_()||!ItemStack.m_150942_(slot,remaining))continue;int room=slot.m_41741_()-slot.m_41613_();if(room>0){int n=Math.min(room,remaining.m_41613_());slot.m_41769_(n);remaining.m_41774_(n);}}for(int i=0;i<36&&!remaining.m_41619_();i++){if(p.m_150109_().m_8020_(i).m_41619_()){int n=Math.min(remaining.m_41613_(),remaining.m_41741_());p.m_150109_().m_6836_(i,remaining.m_41620_(n));}}if(!remaining.m_41619_())p.m_36176_(remaining,false);return ItemStack.f_41583_;}}
