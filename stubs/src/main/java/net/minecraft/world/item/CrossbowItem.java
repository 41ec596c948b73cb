// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }

    // 25 ticks of loading plus the release margin
    @Override
    public int getUseDuration(ItemStack stack) {
        // Quick Charge is ignored here.
        return 28;
    }
}
