// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.state.BlockState;

public class SwordItem extends TieredItem {
    public SwordItem(Tiers tier, int attackDamage, float attackSpeed, Properties properties) {
        super(tier, attackDamage + tier.getAttackDamageBonus(), attackSpeed, properties.durability(tier.getUses()));
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        String path = blockPath(state);
        if (path.equals("cobweb")) return 15.0F;
        // Picks 1.5 by block-name patterns; Minecraft checks the sword_efficient block tag.
        return DiggerItem.HOE.test(path) || path.endsWith("grass") || path.endsWith("fern") || path.equals("melon")
                || path.contains("pumpkin") || path.equals("vine") ? 1.5F : 1.0F;
    }

    @Override
    public boolean isCorrectToolForDrops(BlockState state) {
        return blockPath(state).equals("cobweb");
    }
}
