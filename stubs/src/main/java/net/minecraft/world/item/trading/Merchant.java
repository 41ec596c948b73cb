// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item.trading;

public interface Merchant {
    MerchantOffers m_6616_();

    void m_6996_(MerchantOffer offer);
}
