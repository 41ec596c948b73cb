// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.entity.SmokerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockBehaviour.Support;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks of the stand-in world (SRG names where the mod reads them, plain names otherwise). */
public final class Blocks {
    public static final Block AIR = register("air", Properties.of().noCollision().replaceable().noDrops());
    public static final Block f_50069_ = register("stone", rock(1.5F).drops("minecraft:cobblestone"));
    public static final Block f_50122_ = register("granite", rock(1.5F));
    public static final Block f_50228_ = register("diorite", rock(1.5F));
    public static final Block f_50334_ = register("andesite", rock(1.5F));
    public static final Block f_50440_ = register("grass_block", Properties.of().strength(0.6F).drops("minecraft:dirt"));
    public static final Block f_50493_ = register("dirt", Properties.of().strength(0.5F));
    public static final Block f_50546_ = register("coarse_dirt", Properties.of().strength(0.5F));
    public static final Block f_152549_ = register("rooted_dirt", Properties.of().strength(0.5F));
    public static final Block COBBLESTONE = register("cobblestone", rock(2.0F));
    public static final Block f_50752_ = register("bedrock", Properties.of().strength(-1.0F).noDrops());
    public static final Block WATER = register("water", Properties.of().strength(100.0F).liquid(Fluids.WATER));
    public static final Block f_49991_ = register("lava", Properties.of().strength(100.0F).light(15).liquid(Fluids.f_76195_));
    public static final Block f_49992_ = register("sand", Properties.of().strength(0.5F));
    public static final Block f_49993_ = register("red_sand", Properties.of().strength(0.5F));
    public static final Block f_49994_ = register("gravel", Properties.of().strength(0.6F));
    public static final Block GOLD_ORE = register("gold_ore", rock(3.0F).drops("minecraft:raw_gold"));
    public static final Block IRON_ORE = register("iron_ore", rock(3.0F).drops("minecraft:raw_iron"));
    public static final Block COAL_ORE = register("coal_ore", rock(3.0F).drops("minecraft:coal"));
    /**
     * Minecraft drops a random count of raw copper (2 to 5), redstone (4 to 5) and lapis (4 to 9),
     * raised by fortune; these stub ores always drop the fixed count after the star.
     */
    public static final Block COPPER_ORE = register("copper_ore", rock(3.0F).drops("minecraft:raw_copper*2"));
    public static final Block DIAMOND_ORE = register("diamond_ore", rock(3.0F).drops("minecraft:diamond"));
    public static final Block REDSTONE_ORE = register("redstone_ore", rock(3.0F).drops("minecraft:redstone*4"));
    public static final Block LAPIS_ORE = register("lapis_ore", rock(3.0F).drops("minecraft:lapis_lazuli*4"));
    public static final Block EMERALD_ORE = register("emerald_ore", rock(3.0F).drops("minecraft:emerald"));
    public static final Block f_152550_ = register("deepslate", rock(3.0F).drops("minecraft:cobbled_deepslate"));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", rock(3.5F));
    public static final Block f_152496_ = register("tuff", rock(1.5F));
    public static final Block OAK_LOG = register("oak_log", Properties.of().strength(2.0F));
    public static final Block SPRUCE_LOG = register("spruce_log", Properties.of().strength(2.0F));
    public static final Block BIRCH_LOG = register("birch_log", Properties.of().strength(2.0F));
    public static final Block OAK_PLANKS = register("oak_planks", Properties.of().strength(2.0F));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Properties.of().strength(2.0F));
    public static final Block BIRCH_PLANKS = register("birch_planks", Properties.of().strength(2.0F));
    /**
     * Minecraft leaves can drop saplings, sticks and, for oak, apples; these stub leaves drop
     * nothing.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", Properties.of().strength(0.2F).leaves().noDrops());
    public static final Block GLASS = register("glass", Properties.of().strength(0.3F).noDrops());
    public static final Block WHITE_WOOL = register("white_wool", Properties.of().strength(0.8F));
    /**
     * Minecraft grass sometimes drops wheat seeds; in this stub it never drops anything.
     */
    public static final Block GRASS = register("grass", Properties.of().noCollision().replaceable().needs(Support.SOIL).noDrops());
    public static final Block TORCH = register("torch", Properties.of().noCollision().light(14).needs(Support.STURDY_FLOOR));
    public static final Block LANTERN = register("lantern", rock(3.5F).height(0.5).light(15).needs(Support.STURDY_FLOOR));
    public static final Block f_50083_ = register("fire", Properties.of().noCollision().replaceable().light(15).needs(Support.STURDY_FLOOR).noDrops());
    public static final Block CHEST = register("chest", Properties.of().strength(2.5F).height(0.875).blockEntity(ChestBlockEntity::new));
    public static final Block f_50091_ = register("crafting_table", Properties.of().strength(2.5F));
    public static final Block f_50094_ = register("furnace", rock(3.5F).blockEntity(FurnaceBlockEntity::new));
    public static final Block SMOKER = register("smoker", rock(3.5F).blockEntity(SmokerBlockEntity::new));
    public static final Block BLAST_FURNACE = register("blast_furnace", rock(3.5F).blockEntity(BlastFurnaceBlockEntity::new));
    public static final Block f_50093_ = register("farmland", Properties.of().strength(0.6F).height(0.9375).drops("minecraft:dirt"));
    public static final Block f_50092_ = register("wheat", new CropBlock(crop(7), "minecraft:wheat_seeds",
            "minecraft:wheat", "minecraft:wheat_seeds"));
    public static final Block f_50249_ = register("carrots", new CropBlock(crop(7), "minecraft:carrot", "minecraft:carrot*2"));
    public static final Block f_50250_ = register("potatoes", new CropBlock(crop(7), "minecraft:potato", "minecraft:potato*2"));
    public static final Block f_50444_ = register("beetroots", new CropBlock(crop(3), "minecraft:beetroot_seeds",
            "minecraft:beetroot", "minecraft:beetroot_seeds"));
    public static final Block f_50128_ = register("cactus", Properties.of().strength(0.4F).height(0.9375).needs(Support.SAND));
    public static final Block f_50134_ = register("netherrack", rock(0.4F));
    public static final Block f_50142_ = register("nether_portal", Properties.of().strength(-1.0F).noCollision().light(11).noDrops());
    public static final Block f_50450_ = register("magma_block", rock(0.5F).light(3));
    /** Host content, not vanilla: a battery whose block entity offers Forge energy (standin.world.EnergyCellBlockEntity). */
    public static final Block ENERGY_CELL = BuiltInRegistries.BLOCK.register(new ResourceLocation("standin", "energy_cell"),
            new Block(Properties.of().strength(2.0F).blockEntity(standin.world.EnergyCellBlockEntity::new)));

    private Blocks() {}

    private static Properties rock(float hardness) {
        return Properties.of().strength(hardness).requiresTool();
    }

    private static Properties crop(int maxAge) {
        return Properties.of().noCollision().ages(maxAge).needs(Support.FARMLAND);
    }

    private static Block register(String id, Properties properties) {
        return register(id, new Block(properties));
    }

    private static Block register(String id, Block block) {
        return BuiltInRegistries.BLOCK.register(new ResourceLocation("minecraft", id), block);
    }
}
