// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** Trades from its own offer list (empty until the host or a test adds offers). */
public abstract class AbstractVillager extends PathfinderMob implements Merchant {
    private final MerchantOffers offers = new MerchantOffers();

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    @Override
    public MerchantOffers m_6616_() {
        // Never filled here; vanilla builds the list from the profession's trades on first
        // request.
        return offers;
    }

    /** A completed trade: the offer counts one more use and the merchant gains its xp. */
    @Override
    public void m_6996_(MerchantOffer offer) {
        offer.m_45374_();
        rewardTradeXp(offer);
    }

    protected void rewardTradeXp(MerchantOffer offer) {
    }
}
