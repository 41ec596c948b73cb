// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item;

// defense per piece (boots, leggings, chestplate, helmet), durability multiplier, toughness
public enum ArmorMaterials {
    /**
     * Knockback resistance, enchantability, sounds and repair items are left out, and TURTLE is
     * absent.
     */
    LEATHER(5, new int[] {1, 2, 3, 1}, 0.0F),
    CHAIN(15, new int[] {1, 4, 5, 2}, 0.0F),
    IRON(15, new int[] {2, 5, 6, 2}, 0.0F),
    GOLD(7, new int[] {1, 3, 5, 2}, 0.0F),
    DIAMOND(33, new int[] {3, 6, 8, 3}, 2.0F),
    NETHERITE(37, new int[] {3, 6, 8, 3}, 3.0F);

    private final int durabilityMultiplier;
    private final int[] defense;
    private final float toughness;

    ArmorMaterials(int durabilityMultiplier, int[] defense, float toughness) {
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = defense;
        this.toughness = toughness;
    }

    public int getDurabilityForType(ArmorItem.Type type) {
        return type.baseDurability * durabilityMultiplier;
    }

    public int getDefenseForType(ArmorItem.Type type) {
        return defense[type.index];
    }

    public float getToughness() {
        return toughness;
    }
}
