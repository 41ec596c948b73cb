// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item;

/**
 * Tilling is absent here; Minecraft's hoe turns grass blocks and dirt into farmland on use.
 */
public class HoeItem extends DiggerItem {
    public HoeItem(Tiers tier, float attackDamage, float attackSpeed, Properties properties) {
        super(attackDamage, attackSpeed, tier, HOE, properties);
    }
}
