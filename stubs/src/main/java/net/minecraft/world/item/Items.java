// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item;

import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

// The vanilla items of the stand-in (SRG names where the mod reads them, plain names otherwise). Every block of
// Blocks gets a BlockItem with its own id; crops are planted by their seed items.
public final class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item STONE = block("stone", "stone");
    public static final Item COBBLESTONE = block("cobblestone", "cobblestone");
    public static final Item COBBLED_DEEPSLATE = block("cobbled_deepslate", "cobbled_deepslate");
    public static final Item DEEPSLATE = block("deepslate", "deepslate");
    public static final Item SAND = block("sand", "sand");
    public static final Item GLASS = block("glass", "glass");
    public static final Item OAK_LOG = block("oak_log", "oak_log");
    public static final Item SPRUCE_LOG = block("spruce_log", "spruce_log");
    public static final Item BIRCH_LOG = block("birch_log", "birch_log");
    public static final Item f_42647_ = block("oak_planks", "oak_planks");
    public static final Item SPRUCE_PLANKS = block("spruce_planks", "spruce_planks");
    public static final Item BIRCH_PLANKS = block("birch_planks", "birch_planks");
    public static final Item CRAFTING_TABLE = block("crafting_table", "crafting_table");
    public static final Item FURNACE = block("furnace", "furnace");
    public static final Item CHEST = block("chest", "chest");
    public static final Item f_42000_ = block("torch", "torch");
    public static final Item IRON_ORE = block("iron_ore", "iron_ore");
    public static final Item GOLD_ORE = block("gold_ore", "gold_ore");
    public static final Item COPPER_ORE = block("copper_ore", "copper_ore");
    public static final Item f_42404_ = block("wheat_seeds", "wheat");
    public static final Item f_42619_ = register("carrot", new BlockItem(block("carrots"), food(3, 0.6F)));
    public static final Item f_42620_ = register("potato", new BlockItem(block("potatoes"), food(1, 0.3F)));
    public static final Item f_42733_ = block("beetroot_seeds", "beetroots");

    public static final Item STICK = item("stick");
    public static final Item COAL = item("coal");
    public static final Item CHARCOAL = item("charcoal");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item REDSTONE = item("redstone");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item RAW_GOLD = item("raw_gold");
    public static final Item RAW_COPPER = item("raw_copper");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item WHEAT = item("wheat");
    public static final Item BONE = item("bone");
    public static final Item STRING = item("string");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item LEATHER = item("leather");
    public static final Item FEATHER = item("feather");
    public static final Item f_42747_ = register("totem_of_undying", new Item(new Item.Properties().stacksTo(1)));

    public static final Item APPLE = register("apple", new Item(food(4, 0.3F)));
    public static final Item BREAD = register("bread", new Item(food(5, 0.6F)));
    /**
     * Neither golden apple is marked always-edible in this stub. In Minecraft, both can be eaten
     * at full hunger.
     */
    public static final Item f_42436_ = register("golden_apple", new Item(new Item.Properties().food(new FoodProperties.Builder()
            .nutrition(4).saturationMod(1.2F)
            .effect(effect(() -> MobEffects.REGENERATION, 100, 1), 1.0F)
            .effect(effect(() -> MobEffects.ABSORPTION, 2400, 0), 1.0F).build())));
    public static final Item f_42437_ = register("enchanted_golden_apple", new Item(new Item.Properties().food(new FoodProperties.Builder()
            .nutrition(4).saturationMod(1.2F)
            .effect(effect(() -> MobEffects.REGENERATION, 400, 1), 1.0F)
            .effect(effect(() -> MobEffects.DAMAGE_RESISTANCE, 6000, 0), 1.0F)
            .effect(effect(() -> MobEffects.FIRE_RESISTANCE, 6000, 0), 1.0F)
            .effect(effect(() -> MobEffects.ABSORPTION, 2400, 3), 1.0F).build())));
    public static final Item BAKED_POTATO = register("baked_potato", new Item(food(5, 0.6F)));
    public static final Item f_42732_ = register("beetroot", new Item(food(1, 0.6F)));
    /**
     * The raw and cooked meats here carry no meat flag, unlike Minecraft, where they are marked as
     * meat.
     */
    public static final Item BEEF = register("beef", new Item(food(3, 0.3F)));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(food(8, 0.8F)));
    public static final Item PORKCHOP = register("porkchop", new Item(food(3, 0.3F)));
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", new Item(food(8, 0.8F)));
    public static final Item CHICKEN = register("chicken", new Item(new Item.Properties().food(new FoodProperties.Builder()
            .nutrition(2).saturationMod(0.3F).effect(effect(() -> MobEffects.HUNGER, 600, 0), 0.3F).build())));
    public static final Item COOKED_CHICKEN = register("cooked_chicken", new Item(food(6, 0.6F)));
    public static final Item MUTTON = register("mutton", new Item(food(2, 0.3F)));
    public static final Item COOKED_MUTTON = register("cooked_mutton", new Item(food(6, 0.8F)));
    public static final Item COD = register("cod", new Item(food(2, 0.1F)));
    public static final Item COOKED_COD = register("cooked_cod", new Item(food(5, 0.6F)));
    public static final Item SALMON = register("salmon", new Item(food(2, 0.1F)));
    public static final Item COOKED_SALMON = register("cooked_salmon", new Item(food(6, 0.8F)));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties().food(new FoodProperties.Builder()
            .nutrition(4).saturationMod(0.1F).effect(effect(() -> MobEffects.HUNGER, 600, 0), 0.8F).build())));

    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));

    static {
        tools("wooden", Tiers.WOOD, 6.0F, -3.2F, 0.0F, -3.0F);
        tools("stone", Tiers.STONE, 7.0F, -3.2F, -1.0F, -2.0F);
        tools("iron", Tiers.IRON, 6.0F, -3.1F, -2.0F, -1.0F);
        tools("golden", Tiers.GOLD, 6.0F, -3.0F, 0.0F, -3.0F);
        tools("diamond", Tiers.DIAMOND, 5.0F, -3.0F, -3.0F, 0.0F);
        armor("leather", ArmorMaterials.LEATHER);
        armor("chainmail", ArmorMaterials.CHAIN);
        armor("iron", ArmorMaterials.IRON);
        armor("golden", ArmorMaterials.GOLD);
        armor("diamond", ArmorMaterials.DIAMOND);
        // every other placeable block gets an item of the same id
        Set<String> noItem = Set.of("air", "water", "lava", "fire", "nether_portal", "wheat", "carrots", "potatoes", "beetroots");
        // Here, any registered block not listed above gets an item of the same id. In Minecraft,
        // some blocks, such as wall torches, have no item at all.
        for (var entry : BuiltInRegistries.BLOCK.entrySet()) {
            String path = entry.getKey().m_135782_().m_135815_();
            if (!noItem.contains(path) && !Item.BY_BLOCK.containsKey(entry.getValue())) {
                BuiltInRegistries.f_257033_.register(entry.getKey().m_135782_(), new BlockItem(entry.getValue(), new Item.Properties()));
            }
        }
    }

    private Items() {}

    private static void tools(String material, Tiers tier, float axeDamage, float axeSpeed, float hoeDamage, float hoeSpeed) {
        register(material + "_sword", new SwordItem(tier, 3, -2.4F, new Item.Properties()));
        register(material + "_shovel", new ShovelItem(tier, 1.5F, -3.0F, new Item.Properties()));
        register(material + "_pickaxe", new PickaxeItem(tier, 1.0F, -2.8F, new Item.Properties()));
        register(material + "_axe", new AxeItem(tier, axeDamage, axeSpeed, new Item.Properties()));
        register(material + "_hoe", new HoeItem(tier, hoeDamage, hoeSpeed, new Item.Properties()));
    }

    private static void armor(String material, ArmorMaterials armor) {
        register(material + "_helmet", new ArmorItem(armor, ArmorItem.Type.HELMET, new Item.Properties()));
        register(material + "_chestplate", new ArmorItem(armor, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
        register(material + "_leggings", new ArmorItem(armor, ArmorItem.Type.LEGGINGS, new Item.Properties()));
        register(material + "_boots", new ArmorItem(armor, ArmorItem.Type.BOOTS, new Item.Properties()));
    }

    private static Item.Properties food(int nutrition, float saturation) {
        return new Item.Properties().food(new FoodProperties.Builder().nutrition(nutrition).saturationMod(saturation).build());
    }


    private static Supplier<MobEffectInstance> effect(Supplier<net.minecraft.world.effect.MobEffect> effect, int duration, int amplifier) {
        return () -> new MobEffectInstance(effect.get(), duration, amplifier);
    }

    private static Block block(String blockId) {
        ResourceLocation id = new ResourceLocation("minecraft", blockId);
        if (!BuiltInRegistries.BLOCK.m_7804_(id)) throw new IllegalStateException("Items needs block " + id);
        return BuiltInRegistries.BLOCK.m_7745_(id);
    }

    private static Item block(String itemId, String blockId) {
        return register(itemId, new BlockItem(block(blockId), new Item.Properties()));
    }

    private static Item item(String id) {
        return register(id, new Item(new Item.Properties()));
    }

    private static <T extends Item> T register(String id, T item) {
        BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
