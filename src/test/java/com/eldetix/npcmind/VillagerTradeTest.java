/*
 * Exercises inspect_villager_trades and trade_with_villager through AgentToolRuntime.invoke. setup
 * builds each scene: a grass patch, an owner, a companion with following off holding 20 wheat and,
 * on request, a farmer with one offer of 20 wheat for an emerald. Each test performs its setup and
 * every tool call inside a single onServer task, then checks the returned strings on the test
 * thread.
 */
package com.eldetix.npcmind;

import static com.eldetix.npcmind.StandInWorld.count;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eldetix.npcmind.agent.AgentToolRuntime;
import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Villager trades in the shared world around x=-470, z=-200. */
class VillagerTradeTest {
    /**
     * Scenes sit at z -200, -230 and -260, 30 blocks apart, with patches reaching only 8 blocks
     * out.
     */
    private static final int X = -470;

    /** Owner at (X, z) with the companion one block east holding 20 wheat; with a farmer 3 blocks south when asked. */
    private static MerchantOffer setup(int z, boolean farmer, CompanionEntity[] c, StandInWorld.Owner[] owner) {
        // Covers X-8..X+8 and z-8..z+8 at y=63, 17 × 17 = 289 positions; setup already runs on the
        // server thread, so it places these directly.
        for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) StandInWorld.LEVEL.m_46597_(new BlockPos(X + dx, 63, z + dz), Blocks.f_50440_.m_49966_());
        owner[0] = StandInWorld.owner(StandInWorld.SERVER, StandInWorld.LEVEL, X + 0.5, z + 0.5);
        c[0] = StandInWorld.companion(StandInWorld.LEVEL, owner[0], X + 1.5, z + 0.5);
        c[0].setFollowEnabled(false);
        // Puts 20 wheat in slot 0, exactly the offer's price, so one trade uses it all.
        c[0].getCompanionInventory().m_6836_(0, new ItemStack(Items.WHEAT, 20));
        if (!farmer) return null;
        Villager villager = EntityType.VILLAGER.create(StandInWorld.LEVEL);
        villager.setVillagerData(new VillagerData(VillagerProfession.FARMER, 1));
        // Built with 12 uses, which the inspection reports as stock=12.
        MerchantOffer offer = new MerchantOffer(new ItemStack(Items.WHEAT, 20), new ItemStack(Items.EMERALD), 12, 2, 0.05F);
        villager.m_6616_().add(offer);
        // 3 blocks south of the owner, well inside the radius of 16 that the inspection uses.
        villager.m_6034_(X + 0.5, 64, z + 3.5);
        StandInWorld.LEVEL.m_7967_(villager);
        return offer;
    }


    @Test
    void inspectListsTheFarmersOfferWithStockAndAffordability() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner[] o = new StandInWorld.Owner[1];
        String[] out = StandInWorld.onServer(() -> {
            setup(-200, true, c, o);
            String near = AgentToolRuntime.invoke(c[0], o[0], "inspect_villager_trades", "{\"radius\":16}").result();
            // Villagers from the other scenes stand at z -196.5 and -226.5, which is 63.5 and 33.5
            // blocks from this owner and outside radius 16.
            setup(-260, false, c, o);
            return new String[] {near, AgentToolRuntime.invoke(c[0], o[0], "inspect_villager_trades", "{\"radius\":16}").result()};
        });
        assertEquals("SUCCESS villager=Villager profession=minecraft:farmer offers="
                + "[0 costA=Wheatx20 costB=none result=Emeraldx1 stock=12 demand=0 affordable=true]", out[0]);
        assertEquals("FAILED no loaded villager within radius=16", out[1]);
    }

    @Test
    void tradeSpendsTheWheatForAnEmeraldAndOneUse() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner[] o = new StandInWorld.Owner[1];
        MerchantOffer[] offer = new MerchantOffer[1];
        String[] out = StandInWorld.onServer(() -> {
            offer[0] = setup(-230, true, c, o);
            // The farmer has one offer, so index 3 is out of range.
            String bad = AgentToolRuntime.invoke(c[0], o[0], "trade_with_villager", "{\"offer\":3}").result();
            String ok = AgentToolRuntime.invoke(c[0], o[0], "trade_with_villager", "{\"offer\":0}").result();
            // The repeated trade finds the wheat already spent.
            return new String[] {bad, ok, AgentToolRuntime.invoke(c[0], o[0], "trade_with_villager", "{\"offer\":0}").result()};
        });
        assertEquals("FAILED invalid offer index", out[0]);
        assertEquals("SUCCESS traded_with=Villager offer=0 result=Emerald x1", out[1]);
        assertEquals("FAILED companion cannot afford real costs", out[2]);
        assertEquals(0, count(c[0].getCompanionInventory(), Items.WHEAT));
        assertEquals(1, count(c[0].getCompanionInventory(), Items.EMERALD));
        // The difference falls from 12 to 11: only the successful trade counts, and the refused
        // calls leave the offer unchanged.
        assertEquals(11, offer[0].m_45373_() - offer[0].m_45371_());
    }
}
