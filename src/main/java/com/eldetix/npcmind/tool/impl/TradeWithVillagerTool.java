/*
 * Performs one existing villager trade for the companion, paying from and delivering into the
 * companion's inventory. After the permission and index checks it picks the villager nearest the
 * player, verifies that interaction is allowed, validates the offer, and confirms affordability
 * with InspectVillagerTradesTool.canPay. It then rehearses the trade on a copied container before
 * repeating the same removals and insertion on the live inventory. Only after that does it notify
 * the villager.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.crafting.InventoryOps;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.security.WorldActionSecurity;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.state.SkillProgression;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

public final class TradeWithVillagerTool implements AITool {
    @Override public String name() { return "trade_with_villager"; }
    @Override public String description() { return "Execute one real available Villager trade using the companion inventory. Choose an offer index returned by inspect_villager_trades; no price is invented or changed."; }
    @Override public String schema() { return "{\"offer\":number}"; }
    @Override public String execute(CompanionEntity companion, ServerPlayer player, String args) {
        if (!companion.getPermissions().allowed(ActionPermissions.Action.TRADE)) return "DENIED permission=trade";
        // The index refers to the villager's current offer list and is checked against that list's
        // size further down.
        Integer idx = MoveToTool.num(args, "offer"); if (idx == null) return "FAILED offer index required";
        // Searches a box grown by 16 around the player, keeps the entities that pass the
        // predicate, and picks the one closest to the player rather than to the companion.
        var v = player.m_284548_().m_6443_(Villager.class, player.m_20191_().m_82400_(16.0), x -> x.m_6084_()).stream().min((x,y)->Double.compare(player.m_20280_(x), player.m_20280_(y))).orElse(null);
        if (v == null) return "FAILED no villager within 16 blocks";
        if (!WorldActionSecurity.canInteractWithEntity(companion, player, v)) return "DENIED villager interaction requires both owner and companion within 8 blocks";
        // Negative or too-large indexes are rejected here, before get would throw.
        if (idx < 0 || idx >= v.m_6616_().size()) return "FAILED invalid offer index";
        MerchantOffer offer = v.m_6616_().get(idx);
        ItemStack costA = offer.m_45358_();
        ItemStack costB = offer.m_45364_();
        // Copied so that later insertions work on a separate stack from the one the offer holds.
        ItemStack result = offer.m_45368_().m_41777_();
        if (offer.m_45380_()) return "FAILED offer out_of_stock";
        Container inv = companion.getCompanionInventory();
        if (!InspectVillagerTradesTool.canPay(inv, costA, costB)) return "FAILED companion cannot afford real costs";
        // Simulate both payment and result insertion before mutating anything, so a full inventory cannot consume items without delivering the trade.
        Container sim = new SimpleContainer(inv.m_6643_());
        for (int i = 0; i < inv.m_6643_(); i++) sim.m_6836_(i, inv.m_8020_(i).m_41777_());
        // An empty second cost is skipped; any failed removal or insertion here aborts with the
        // live inventory untouched.
        if (!remove(sim, costA) || (!costB.m_41619_() && !remove(sim, costB)) || !InventoryOps.add(sim, result.m_41777_())) return "FAILED inventory simulation rejected trade";
        // Apply payment and result on the live inventory only after the full trade is proven possible.
        if (!remove(inv, costA) || (!costB.m_41619_() && !remove(inv, costB))) return "FAILED payment mutation was incomplete";
        if (!InventoryOps.add(inv, result.m_41777_())) return "FAILED result insertion failed after payment";
        // Notifies the villager only after the items have moved; notifying the trade counts the offer's use.
        v.m_6996_(offer); companion.getSkills().add(SkillProgression.Skill.CRAFTING, 5); companion.getCompanionState().positiveEvent();
        // The reported name and count come from the copied result stack.
        return "SUCCESS traded_with=" + v.m_7755_().getString() + " offer=" + idx + " result=" + result.m_41786_().getString() + " x" + result.m_41613_();
    }
    /**
     * Removes the wanted count greedily from matching slots in order, e.g. a need of 5 with slots
     * of 3 and 4 takes 3, then 2. Returns true only if the full count was found, and resets
     * emptied slots to the empty stack.
     */
    private static boolean remove(Container inv, ItemStack wanted) {
        int need = wanted.m_41613_();
        for (int i=0;i<inv.m_6643_() && need>0;i++) { ItemStack s = inv.m_8020_(i); if (!s.m_41619_() && ItemStack.m_150942_(s, wanted)) { int count = Math.min(need, s.m_41613_()); s.m_41774_(count); need -= count; if (s.m_41619_()) inv.m_6836_(i, ItemStack.f_41583_); } }
        return need == 0;
    }
}
