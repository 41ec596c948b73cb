// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends TieredItem {
    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "bamboo", "crimson", "warped"};
    /**
     * Block tags are not used: tool fit is judged from the block's path name alone, so a block
     * whose name matches none of these patterns or lists counts as unmineable, while Minecraft
     * reads its mineable tags.
     */
    static final Predicate<String> PICKAXE = p -> p.endsWith("_ore") || p.contains("stone") || p.contains("deepslate")
            || p.contains("brick") || p.contains("terracotta") || p.contains("concrete") && !p.endsWith("_powder")
            || Set.of("furnace", "blast_furnace", "smoker", "obsidian", "crying_obsidian", "netherrack", "andesite", "diorite",
            "granite", "basalt", "calcite", "tuff", "iron_block", "gold_block", "diamond_block", "emerald_block", "lapis_block",
            "coal_block", "copper_block", "raw_iron_block", "raw_gold_block", "raw_copper_block", "netherite_block",
            "ancient_debris", "anvil", "cauldron", "hopper", "rail", "lantern", "ice", "packed_ice", "blue_ice",
            "dispenser", "dropper", "observer", "bell", "brewing_stand", "iron_bars", "iron_door", "respawn_anchor").contains(p);
    static final Predicate<String> AXE = p -> p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_planks")
            || p.endsWith("_stem") || p.endsWith("_hyphae") || woodenThing(p)
            || Set.of("crafting_table", "chest", "trapped_chest", "barrel", "bookshelf", "ladder", "composter", "note_block",
            "jukebox", "lectern", "cartography_table", "fletching_table", "smithing_table", "loom", "campfire", "pumpkin",
            "carved_pumpkin", "jack_o_lantern", "melon", "cocoa", "bee_nest", "beehive").contains(p);
    static final Predicate<String> SHOVEL = p -> p.endsWith("concrete_powder") || Set.of("dirt", "grass_block", "coarse_dirt",
            "podzol", "rooted_dirt", "mycelium", "farmland", "dirt_path", "sand", "red_sand", "gravel", "clay", "snow",
            "snow_block", "powder_snow", "soul_sand", "soul_soil", "mud", "muddy_mangrove_roots").contains(p);
    static final Predicate<String> HOE = p -> p.endsWith("_leaves") || p.startsWith("sculk") || Set.of("hay_block", "sponge",
            "wet_sponge", "dried_kelp_block", "target", "shroomlight", "nether_wart_block", "warped_wart_block", "moss_block",
            "moss_carpet").contains(p);

    private final Predicate<String> mineable;

    public DiggerItem(float attackDamage, float attackSpeed, Tiers tier, Predicate<String> mineable, Properties properties) {
        super(tier, attackDamage + tier.getAttackDamageBonus(), attackSpeed, properties.durability(tier.getUses()));
        this.mineable = mineable;
    }

    private static boolean woodenThing(String p) {
        for (String wood : WOODS) if (p.startsWith(wood + "_") && (p.endsWith("_fence") || p.endsWith("_fence_gate")
                || p.endsWith("_door") || p.endsWith("_trapdoor") || p.endsWith("_stairs") || p.endsWith("_slab")
                || p.endsWith("_sign") || p.endsWith("_button") || p.endsWith("_pressure_plate"))) return true;
        return false;
    }

    // mining level a block needs for its drops (0 = any tier of the right tool)
    static int neededLevel(String p) {
        if (Set.of("obsidian", "crying_obsidian", "ancient_debris", "netherite_block", "respawn_anchor").contains(p)) return 3;
        if (p.contains("diamond") || p.contains("emerald") || p.contains("redstone_ore") || p.contains("gold_ore") && !p.startsWith("nether")
                || p.equals("gold_block") || p.equals("raw_gold_block")) return 2;
        if (p.contains("iron") || p.contains("copper") || p.contains("lapis")) return 1;
        return 0;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return mineable.test(blockPath(state)) ? getTier().getSpeed() : 1.0F;
    }

    @Override
    public boolean isCorrectToolForDrops(BlockState state) {
        String path = blockPath(state);
        return mineable.test(path) && getTier().getLevel() >= neededLevel(path);
    }
}
