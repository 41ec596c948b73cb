/*
 * Reports the trade offers of the closest villager near the player that passes m_6084_, as one
 * SUCCESS line, or FAILED when none is in range. For each of up to 32 offers it lists both costs,
 * the result, the remaining stock and the demand. It also reports whether the companion's
 * inventory holds enough of both costs, using the package-visible helpers canPay, count and desc.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

public final class InspectVillagerTradesTool implements AITool {
    @Override
    public String name() {
        return "inspect_villager_trades";
    }

    @Override
    public String description() {
        return "Inspect real offers of the nearest loaded Villager and report costs, output, stock, demand and whether the companion can currently afford them.";
    }

    @Override
    public String schema() {
        return "{\"radius\":number(optional)}";
    }

    @Override
    public String execute(CompanionEntity companion, ServerPlayer player, String arguments) {
        // Radius defaults to 16 and is clamped to 2..32. MoveToTool.num is called twice, once for
        // the null check and once for the value.
        int radius = Math.max(2, Math.min(32, MoveToTool.num(arguments, "radius") == null ? 16 : MoveToTool.num(arguments, "radius")));
        // The search box is grown around the player, not the companion. Among the matches, the one
        // with the smallest m_20280_ value measured from the player wins.
        Villager villager = player.m_284548_().m_6443_(Villager.class, player.m_20191_().m_82400_(radius), entity -> entity.m_6084_()).stream().min((first, second) -> Double.compare(player.m_20280_(first), player.m_20280_(second))).orElse(null);
        if (villager == null) return "FAILED no loaded villager within radius=" + radius;
        StringBuilder b = new StringBuilder("SUCCESS villager=").append(villager.m_7755_().getString()).append(" profession=").append(BuiltInRegistries.f_256735_.m_7981_(villager.m_7141_().m_35571_())).append(" offers=");
        int index = 0;
        for (MerchantOffer offer : villager.m_6616_()) {
            // index counts offers seen. With the post-increment, offers 0..31 are printed and the
            // loop stops on the 33rd.
            if (index++ >= 32) break;
            ItemStack costA = offer.m_45358_(), costB = offer.m_45364_(), result = offer.m_45368_();
            // stock is m_45373_ minus m_45371_; for example 12 and 3 gives stock=9.
            b.append("[").append(index - 1).append(" costA=").append(desc(costA)).append(" costB=").append(desc(costB)).append(" result=").append(desc(result)).append(" stock=").append(offer.m_45373_() - offer.m_45371_()).append(" demand=").append(offer.m_45375_()).append(" affordable=").append(canPay(companion.getCompanionInventory(), costA, costB)).append("]");
        }
        return b.toString();
    }

    /**
     * An empty second cost counts as already paid. The first cost is always checked against the
     * summed inventory count.
     */
    static boolean canPay(Container inv, ItemStack costA, ItemStack costB) {
        return count(inv, costA) >= costA.m_41613_() && (costB.m_41619_() || count(inv, costB) >= costB.m_41613_());
    }

    /**
     * Totals the sizes of every non-empty slot that m_150942_ accepts against the wanted stack. A
     * cost of 20 can therefore be covered by stacks of 16 and 4 in different slots.
     */
    static int count(Container inv, ItemStack wanted) {
        int total = 0;
        for (int slot = 0; slot < inv.m_6643_(); slot++) {
            ItemStack stack = inv.m_8020_(slot);
            if (!stack.m_41619_() && ItemStack.m_150942_(stack, wanted)) total += stack.m_41613_();
        }
        return total;
    }

    /**
     * Empty stacks print as none and others as name, then x, then count, with no separator, as in
     * Breadx5.
     */
    static String desc(ItemStack stack) {
        return stack.m_41619_() ? "none" : stack.m_41786_().getString() + "x" + stack.m_41613_();
    }
}
